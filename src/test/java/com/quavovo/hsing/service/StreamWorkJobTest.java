/*
 * Plays Bob's published work from Ann's collection through the app's shared MediaService. The test
 * waits for playback to start, for the server's listen count on that work to reach one, and for
 * the playing item to carry the work's id. It then makes the emulated media player reject the
 * work's file, pauses, and seeks. Every step is a bounded wait through host.runUntil, so each step
 * must succeed before the next tap.
 */
package com.quavovo.hsing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.Works;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import standin.server.SongState;
import standin.server.State;

/** S17: a work opened from the collection streams through MediaService, and the listen is counted. */
public class StreamWorkJobTest extends AppTest {

    @Test
    public void playsAWorkAsItDownloadsAndCountsTheListen() throws Exception {
        SongState.Work bobs = Works.publish(server, account("+886-912000021", "bob", "Bob"), 0);
        State.Account ann = account("+886-912000017", "secret17", "Ann");
        // Seeds the server's collection map directly, keyed by Ann's uid, so the collection lists
        // Bob's work without any UI step.
        server.state.songs.collected.put(ann.uid, new ArrayList<Integer>(Arrays.asList(bobs.id)));
        logIn(ann, "secret17");
        openCollection();
        assertTrue(host.runUntil(() -> host.find("Morning Tones") != null, 10000));
        host.tap("Morning Tones");
        waitFor(FriendsSongActivity.class);

        MediaService player = HSingApplication.getInstance().getMediaService();
        assertTrue(host.runUntil(player::isPlaying, 20000));
        // listenCount is read from the server's own SongState object, so the listen is checked
        // where the server records it, not in the app's UI.
        assertTrue(host.runUntil(() -> bobs.listenCount == 1, 10000));
        assertEquals(bobs.id, player.getCurrentItem().mSong.getSongId());

        // A file that the phone's player refuses ends in a stop (the retries went on without end).
        ShadowMediaPlayer.addException(DataSource.toDataSource(ApiUrls.friendsSongDir + bobs.id + ".hsing"),
                new IllegalArgumentException("refused"));
        host.tap(R.id.frd_img_pause);
        // The seek comes after the pause, with the file now rejected. runUntil returning false
        // means isPlaying stayed false through the whole 3000 ms window.
        host.slide(host.find(R.id.frd_progtessBar), 10);
        assertFalse(host.runUntil(player::isPlaying, 3000));
    }
}
