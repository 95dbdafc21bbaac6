/*
 * Seeds listens by three accounts, two on Ann's work and one on Bob's. It reaches the listener
 * list two ways: from Ann's Me tab and from the page of her work. Both lists must show exactly the
 * two who heard Ann's work and a total of 2. Opening the first list must record on the server that
 * Ann has seen her listeners. Last, the listener screen is drawn into a full-size bitmap.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

import org.junit.Test;

import standin.server.SocialState;
import standin.server.SongState;
import standin.server.State;

/**
 * C14: the Me tab counts new listeners of the user's works; their list names who listened. A work's
 * page opens the listeners of that work.
 */
public class ListenersJobTest extends SocialTest {

    @Test
    public void showsWhoListenedToMyWorksAndToOneWork() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        State.Account dan = account("+886-911000004", "secret1", "Dan");
        SongState.Work song = work(ann, "Moon River");
        listen(bob, song);
        listen(carl, song);
        // Dan listens to Bob's work, so he must not appear in any of Ann's lists.
        listen(dan, work(bob, "Bob's"));
        // Placing the work in a home module gives it a row on the home tab to tap later.
        module("Editors' picks", song);
        openTab(ann, R.string.main_tab_me);
        // The listener count view stays hidden until it becomes visible with a count.
        await(() -> host.find(R.id.fragment_me_listener).getVisibility() == View.VISIBLE);
        assertEquals("2", text(R.id.fragment_me_listener));

        host.tap(R.id.fragment_me_listener_ll);
        waitFor(ListenersActivity.class);
        await(() -> host.find("Bob") != null && host.find("Carl") != null);
        assertNull(host.find("Dan"));
        assertEquals(app.getString(R.string.total_listen_num_s, "2"), text(R.id.total_listeners_tv));
        // Opening the list must record, keyed by uid, that Ann has seen her listeners.
        assertNotNull(server.state.social.listenersSeen.get(ann.uid));

        host.back();
        host.tap(app.getString(R.string.main_tab_home));
        await(() -> host.find("Moon River") != null);
        host.tap("Moon River");
        waitFor(FriendsSongActivity.class);
        // Waits until the listen count on the work page is shown before tapping it.
        await(() -> host.find(R.id.friends_song_listen_tv).isShown());
        host.tap(R.id.friends_song_listen_tv);
        waitFor(ListenersActivity.class);
        await(() -> host.find("Bob") != null && host.find("Carl") != null);
        assertNull(host.find("Dan"));
        assertEquals(app.getString(R.string.total_listen_num_s, "2"), text(R.id.total_listeners_tv));
        // the grid draws as a device draws it, its scroll bars kept on by the screen
        View screen = host.top().getWindow().getDecorView();
        // Drawing the whole window into an ARGB_8888 bitmap of its own size runs each view's draw
        // code, so a failure there fails the test.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Adds a server listen record of the given account on the given work.
     */
    private void listen(State.Account who, SongState.Work work) {
        SocialState.Listen listen = new SocialState.Listen();
        listen.uid = who.uid;
        listen.sid = work.id;
        // Timestamps are in seconds and set 30 seconds in the past.
        listen.at = System.currentTimeMillis() / 1000 - 30;
        server.state.social.listens.add(listen);
    }
}
