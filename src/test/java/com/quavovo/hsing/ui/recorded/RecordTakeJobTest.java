/*
 * Records a solo take over Noon Tones, which is bought for Ann on the server beforehand. Once
 * recordState is 2 and the original-track toggle is shown and enabled, the test taps the toggle,
 * confirms with OK, and expects it unchecked. It then waits for the position label to end in
 * ":03", checks the lyric line for the current millisecond, and stops the take from the menu.
 * Finally it compares the voice and accompaniment PCM files.
 */
package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.activity.DialogChooseSingModeActivity;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import standin.server.State;

/**
 * S7: a solo take over a song's accompaniment, switched to the song's original track, the lyric following
 * the music, stopped from the menu.
 */
public class RecordTakeJobTest extends AppTest {

    @Test
    public void recordsVoiceOverTheAccompanimentUntilStopped() throws Exception {
        State.Account ann = account("+886-912000007", "secret7", "Ann");
        server.state.songs.bought.put(ann.uid, new ArrayList<Integer>(Arrays.asList(1004)));
        logIn(ann, "secret7");
        openSong("Noon Tones");
        host.tap(R.id.activity_song_state_tv);
        waitFor(DialogChooseSingModeActivity.class);
        host.tap(R.id.choose_sing_mode_solo_tv);
        KMusicActivity take = waitFor(KMusicActivity.class);

        CompoundButton original = (CompoundButton) take.findViewById(R.id.kmusic_original_tb);
        // Tapping the toggle before it is shown and enabled would do nothing, so the wait requires
        // all three conditions together.
        assertTrue(host.runUntil(() -> take.recordState == 2 && original.isShown() && original.isEnabled(), 30000));
        host.tap(R.id.kmusic_original_tb);
        host.tap(app.getString(R.string.ok));
        assertFalse(original.isChecked());
        TextView position = (TextView) take.findViewById(R.id.kmusic_position_tv);
        assertTrue(host.runUntil(() -> take.recordState == 2 && position.getText().toString().endsWith(":03"), 30000));
        assertEquals(2, take.lyricView.getDrawer().findCurrentLine(take.getMillisecond()));
        host.tap(R.id.kmusic_menu_btn);
        host.tap(app.getString(R.string.kmusic_finish));
        waitFor(PlaybackActivity.class);

        long voice = new File(ApiUrls.recorderPcmPath).length();
        // The recorded voice must exceed 176400 * 2 = 352800 bytes.
        assertTrue("voice recorded: " + voice, voice > 176400 * 2);
        // Equal lengths show that voice and accompaniment PCM were written over the same span.
        assertEquals(voice, new File(ApiUrls.accompanyPcmPath).length());
    }
}
