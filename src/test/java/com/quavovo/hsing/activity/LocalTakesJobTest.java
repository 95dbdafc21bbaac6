/*
 * Records one song solo from login through save, then works on the local takes screen. Tapping the
 * take must start the media service, and sharing it must show the too-short tip as a toast. A
 * confirmed long-press delete must remove the row, the take's file and its database entry. The
 * take is read from the database right after saving, so its file path is known before the delete.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.MySongDb;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.recorded.PlaybackActivity;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;

import java.io.File;

/** S11: a saved take plays from the local takes, is too short to share, and is deleted with its file. */
public class LocalTakesJobTest extends AppTest {

    @Test
    public void playsRefusesShortShareAndDeletesATake() throws Exception {
        logIn(account("+886-912000011", "secret11", "Ann"), "secret11");
        openSong("Morning Tones");
        host.tap(R.id.activity_song_state_tv);
        waitFor(DialogChooseSingModeActivity.class);
        host.tap(R.id.choose_sing_mode_solo_tv);
        waitFor(KMusicActivity.class);
        // Allows up to 40000 ms for the playback screen, four times the other waits here; the save
        // button tapped next is on that screen.
        host.waitFor(PlaybackActivity.class, 40000);
        host.tap(R.id.kmusic_activity_save_tv);
        waitFor(LocalRecordActivity.class);
        // get(0) takes the first stored take, and the save here is the only one. The final
        // emptiness check reads the same list.
        MySong take = MySongDb.getInstance(app).findAll().get(0);
        // The path is built while the take still exists, so after the delete the test can check
        // that the file itself is gone and not only the row.
        File mp3 = new File(ApiUrls.mySongDir, take.timeSpan + ".hsing");

        assertTrue(host.runUntil(() -> host.find("Morning Tones") != null, 10000));
        host.tap("Morning Tones");
        assertTrue(host.runUntil(() -> HSingApplication.getInstance().getMediaService().isPlaying(), 10000));
        host.tap(R.id.list_item_local_record_share_tv);
        // The share tap shows the tip instead of sharing, which is the too-short case this test
        // covers.
        assertEquals(app.getString(R.string.share_works_tip), toast());

        host.longPress("Morning Tones");
        host.tap(app.getString(R.string.yes));
        assertTrue(host.runUntil(() -> host.find("Morning Tones") == null, 10000));
        assertFalse(mp3.exists());
        assertTrue(MySongDb.getInstance(app).findAll().isEmpty());
    }
}
