/*
 * Shares a collected work from its detail page through three channels and checks what each one
 * leaves behind. The Facebook post and the copied link each add one share record on the server.
 * LINE, which the device lacks, only brings a toast. The shares run in this order, so the record
 * list grows to 1 and then to 2. Each wait gives up after 10 seconds, when runUntil returns false
 * and the assertion fails.
 */
package com.quavovo.hsing.ui.songfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.Works;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import standin.server.SongState;
import standin.server.State;
import standin.server.WebState;

/** W5: a work shared from its page: Facebook and the copied link are reported to the server; LINE isn't on the device. */
public class WorkShareJobTest extends AppTest {

    @Test
    public void sharesAWorkToFacebookAndByItsLink() throws Exception {
        SongState.Work bobs = Works.publish(server, account("+886-912000021", "bob", "Bob"), 0);
        State.Account ann = account("+886-912000017", "secret17", "Ann");
        // The viewer's collection holds the published work, so the work is reached through the
        // collection list.
        server.state.songs.collected.put(ann.uid, new ArrayList<Integer>(Arrays.asList(bobs.id)));
        logIn(ann, "secret17");
        openCollection();
        assertTrue(host.runUntil(() -> host.find("Morning Tones") != null, 10000));
        host.tap("Morning Tones");
        waitFor(FriendsSongActivity.class);

        share(R.string.facebook);
        assertTrue(host.runUntil(() -> host.find("Post") != null, 10000));
        host.tap("Post");
        waitFor(FriendsSongActivity.class);
        assertTrue(host.runUntil(() -> server.state.web.shares.size() == 1, 10000));
        assertShare(ann, bobs.id, 1, server.state.web.shares.get(0));

        share(R.string.copy_link);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the share URL prefix followed by the work id.
        assertEquals(ApiUrls.shareSongUrl + bobs.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(host.runUntil(() -> server.state.web.shares.size() == 2, 10000));
        assertShare(ann, bobs.id, 5, server.state.web.shares.get(1));

        share(R.string.line);
        String noLine = app.getString(R.string.line_uninstalled);
        assertTrue(host.runUntil(() -> noLine.equals(toast()), 10000));
    }

    /**
     * Opens the share menu, waits for the channel's label and taps it; the channel is passed as a
     * string resource id.
     */
    private void share(int channel) {
        host.tap(app.getString(R.string.friends_song_share));
        String name = app.getString(channel);
        assertTrue(host.runUntil(() -> host.find(name) != null, 10000));
        host.tap(name);
    }

    private static void assertShare(State.Account who, int sid, int type, WebState.Share share) {
        assertEquals(who.uid, share.uid);
        assertEquals(sid, share.sid);
        assertEquals(type, share.type);
    }
}
