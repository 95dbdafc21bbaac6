/*
 * Covers the downloaded-songs screen. Ann first downloads Morning Tones by starting a solo take,
 * backs out with OK, and returns through the song page to the hot music list. There she opens her
 * downloads and deletes the song with a long press and a yes. The deletion must remove the list
 * row, the accompaniment file and the song's database row. Song 1003 is seeded as bought on the
 * server, so the bought tab, opened last, must show Night Tones.
 */
package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.activity.DialogChooseSingModeActivity;
import com.quavovo.hsing.activity.HotMusicActivity;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import standin.server.State;

/** S12: the downloaded songs, one deleted with its files, and the songs bought on the server. */
public class DownloadedSongsJobTest extends AppTest {

    @Test
    public void listsDownloadedAndBoughtSongsAndDeletesADownload() throws Exception {
        State.Account ann = account("+886-912000012", "secret12", "Ann");
        server.state.songs.bought.put(ann.uid, new ArrayList<Integer>(Arrays.asList(1003)));
        logIn(ann, "secret12");
        openSong("Morning Tones");
        host.tap(R.id.activity_song_state_tv);
        waitFor(DialogChooseSingModeActivity.class);
        host.tap(R.id.choose_sing_mode_solo_tv);
        KMusicActivity take = waitFor(KMusicActivity.class);
        // The result of this wait is not asserted; it only gives the download time to finish
        // before leaving the recording screen.
        host.runUntil(() -> take.recordState > 0, 20000);
        host.back();
        // Leaving a running take asks for confirmation, and OK returns to SongActivity.
        host.tap(app.getString(R.string.ok));
        waitFor(SongActivity.class);
        host.back();
        waitFor(HotMusicActivity.class);

        host.tap(R.id.download_accompany_tv);
        waitFor(DownloadedActivity.class);
        assertTrue(host.runUntil(() -> host.find("Morning Tones") != null, 10000));
        host.longPress("Morning Tones");
        host.tap(app.getString(R.string.yes));
        assertTrue(host.runUntil(() -> host.find("Morning Tones") == null, 10000));
        // The deletion must reach the disk as well as the list: the downloaded accompaniment file
        // is gone.
        assertFalse(new File(ApiUrls.accompanyDir, "1001.hsing").exists());
        assertTrue(SongDao.getInstance(app).getCurrentUserSongs().isEmpty());

        host.tap(R.id.fragment_downloaded_buied_tv);
        assertTrue(host.runUntil(() -> host.find("Night Tones") != null, 10000));
    }
}
