/*
 * Logs in, opens a song, picks chorus mode and marks one lyric line as the singer's. It confirms
 * recording and waits until the recording screen's position label ends in ":01". It then reads the
 * mark file the app wrote to the lyric directory and checks the first two entries of its mark
 * array.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/** S6: starting a chorus from the sing-mode choice: the singer marks a line as theirs, then records. */
public class SingModeJobTest extends AppTest {

    @Test
    public void startingAChorusMarksTheSingersLinesBeforeTheTake() throws Exception {
        logIn(account("+886-912000006", "secret6", "Ann"), "secret6");
        openSong("Morning Tones");
        host.tap(R.id.activity_song_state_tv);
        waitFor(DialogChooseSingModeActivity.class);
        host.tap(R.id.choose_sing_mode_chorus_tv);
        waitFor(LyricMarkActivity.class);
        // The line's text is polled for up to ten seconds before it can be tapped.
        assertTrue(host.runUntil(() -> host.find("Sun comes up now") != null, 10000));
        host.tap("Sun comes up now");
        host.tap(R.id.activity_lyric_mark_mark_mine_btn);
        host.tap(R.id.activity_lyric_mark_start_recording_btn);
        host.tap(app.getString(R.string.yes));
        // The recording screen instance is kept so its position view can be read directly while
        // the take runs.
        KMusicActivity take = waitFor(KMusicActivity.class);
        TextView position = (TextView) take.findViewById(R.id.kmusic_position_tv);
        assertTrue(host.runUntil(() -> position.getText().toString().endsWith(":01"), 15000));

        // The file is read as text and parsed as JSON; only the first two entries of its mark
        // array are compared.
        JSONObject marks = new JSONObject(FileUtils.readFileToString(new File(FileUtils.getLyricDir(), "lyric_mark_1001")));
        assertEquals("0", marks.getJSONArray("mark").getString(0));
        assertEquals("1", marks.getJSONArray("mark").getString(1));
    }
}
