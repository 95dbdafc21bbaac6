/*
 * Lets a solo take of Morning Tones run to the song's end, so the preview screen opens by itself
 * within 40 s. The test checks that the preview's progress bar spans more than 4000 and moves past
 * 1000, then saves the take. Exactly one local take must be stored, named after the song. Its MP3,
 * found under mySongDir by timeSpan, must last within 500 ms of the stored songTime.
 */
package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.activity.DialogChooseSingModeActivity;
import com.quavovo.hsing.activity.LocalRecordActivity;
import com.quavovo.hsing.database.MySongDb;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;

import java.io.File;
import java.util.List;

import standin.audio.ShadowMediaFiles;

/** S9: a take that ran to the song's end is previewed, then saved as an MP3 among the local takes. */
public class SaveTakeJobTest extends AppTest {

    @Test
    public void previewsTheTakeAndSavesItAsMp3() throws Exception {
        logIn(account("+886-912000009", "secret9", "Ann"), "secret9");
        openSong("Morning Tones");
        host.tap(R.id.activity_song_state_tv);
        waitFor(DialogChooseSingModeActivity.class);
        host.tap(R.id.choose_sing_mode_solo_tv);
        waitFor(KMusicActivity.class);
        PlaybackActivity preview = host.waitFor(PlaybackActivity.class, 40000);
        SeekBar progress = (SeekBar) preview.findViewById(R.id.pl_progtessBar);
        assertTrue(progress.getMax() > 4000);
        // Progress passing 1000 within 10 s shows the preview is actually playing, not just laid
        // out.
        assertTrue(host.runUntil(() -> progress.getProgress() > 1000, 10000));

        host.tap(R.id.kmusic_activity_save_tv);
        waitFor(LocalRecordActivity.class);
        List<MySong> takes = MySongDb.getInstance(app).findAll();
        assertEquals(1, takes.size());
        assertEquals("Morning Tones", takes.get(0).SongName);
        File mp3 = new File(ApiUrls.mySongDir, takes.get(0).timeSpan + ".hsing");
        long ms = ShadowMediaFiles.durationMs(mp3);
        // With a songTime of 5000, any measured duration from 4501 to 5499 ms passes.
        assertTrue("MP3 of " + ms + " ms", Math.abs(ms - takes.get(0).songTime) < 500);
    }
}
