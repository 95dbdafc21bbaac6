/*
 * Checks that singing a song downloads its accompaniment and its lyric, resuming from a partial
 * file. The test first writes the first 10000 bytes of the stub MP3 as 1001.hsing.temp in the
 * accompaniment directory. It then goes from the song page through the solo mode choice to the
 * recording screen. Once recording starts, the finished file must equal the stub byte for byte,
 * the lyric file must be non-empty, and song 1001 must be stored as downloaded at 100.
 */
package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.activity.DialogChooseSingModeActivity;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** S4: singing a song fetches its lyric and accompaniment, resuming a part an earlier try left. */
public class DownloadSongJobTest extends AppTest {

    @Test
    public void downloadsLyricAndAccompanimentResumingAnEarlierPart() throws Exception {
        logIn(account("+886-912000004", "secret4", "Ann"), "secret4");
        byte[] accompaniment = Files.readAllBytes(new File("stubs/host/data/songs/1001.mp3").toPath());
        File part = new File(ApiUrls.accompanyDir, "1001.hsing.temp");
        part.getParentFile().mkdirs();
        // A download that restarted or appended at the wrong offset would break the byte-for-byte
        // check below.
        Files.write(part.toPath(), Arrays.copyOf(accompaniment, 10000));

        openSong("Morning Tones");
        host.tap(R.id.activity_song_state_tv);
        waitFor(DialogChooseSingModeActivity.class);
        host.tap(R.id.choose_sing_mode_solo_tv);
        KMusicActivity take = waitFor(KMusicActivity.class);
        // Allows up to 20 s for recordState to turn positive; the file and database checks run
        // only after that.
        assertTrue(host.runUntil(() -> take.recordState > 0, 20000));

        assertArrayEquals(accompaniment, Files.readAllBytes(new File(ApiUrls.accompanyDir, "1001.hsing").toPath()));
        // The file named just 1001, with no extension, is expected to hold the lyric, so only its
        // length is checked.
        assertTrue(new File(ApiUrls.accompanyDir, "1001").length() > 0);
        Song saved = SongDao.getInstance(app).getCurrentUserSongs().get(0);
        assertEquals(1001, saved.getSongId());
        assertEquals(Song.DOWNLOADED, saved.getDownloadState());
        assertEquals(100, saved.getDownloadProgress());
    }
}
