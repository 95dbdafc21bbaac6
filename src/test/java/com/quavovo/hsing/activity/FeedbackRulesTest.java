/*
 * Tries each invalid submission on the idea and music feedback screens and checks the message that
 * refuses it. All checks reuse the same screens, so order matters: a type is picked only after the
 * missing-type case, and the music form opens from the idea screen. At the end nothing has reached
 * the server and the music form is still on top.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

import org.junit.Test;

import standin.server.State;

/** A15's rules: a type and a text (at most 280 bytes, a Chinese character counts 2); a singer and a song. */
public class FeedbackRulesTest extends AppTest {

    @Test
    public void sendsNothingIncompleteOrTooLong() throws Exception {
        logIn(account("+886-912345678", "secret", "Ann"), "secret");
        String me = app.getString(R.string.main_tab_me);
        host.runUntil(() -> host.find(me) != null, 10000);
        host.tap(me);
        host.tap(R.id.fragment_me_set_ll);
        waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_feedback_layout);
        FeedbackIdeaActivity idea = waitFor(FeedbackIdeaActivity.class);
        String send = app.getString(R.string.send);

        // Text without a chosen type is refused first.
        host.type(R.id.feedback_idea_et, "Hello");
        host.tap(send);
        assertEquals(app.getString(R.string.feedback_must_select_feedback_type), toast());
        host.tap(R.id.used_doubt_rb);
        // Text of only spaces is refused as if it were empty.
        host.type(R.id.feedback_idea_et, "   ");
        host.tap(send);
        assertEquals(app.getString(R.string.feedback_input_feedback_idea), toast());
        // 141 copies of one Chinese character count 2 bytes each, 282 in all, so the counter shows
        // 282/280 and the send is refused.
        host.type(R.id.feedback_idea_et, new String(new char[141]).replace('\0', '\u6b4c'));
        assertEquals("282/280", ((TextView) idea.findViewById(R.id.feedback_idea_limit_tv)).getText().toString());
        host.tap(send);
        // The too-long case is reported in a popup window rather than a toast, so it is read from
        // the latest popup.
        PopupWindow topToast = shadowOf(app).getLatestPopupWindow();
        assertTrue(topToast != null && topToast.isShowing());
        assertEquals(app.getString(R.string.share_too_long),
                ((TextView) topToast.getContentView().findViewById(R.id.top_toast_tv)).getText().toString());
        // Waits for that popup to close before the next step on the screen.
        host.runUntil(() -> !topToast.isShowing(), 5000);

        host.tap(R.id.feedback_music);
        waitFor(FeedbackMusicActivity.class);
        host.type(R.id.feedback_music_song_et, "Tian Mi Mi");
        host.tap(send);
        assertEquals(app.getString(R.string.feedback_music_input_songer_name), toast());
        // Clears the song so the next send tests a singer with no song.
        host.type(R.id.feedback_music_song_et, "");
        host.type(R.id.feedback_music_songer_et, "Teresa Teng");
        host.tap(send);
        assertEquals(app.getString(R.string.feedback_music_input_song_name), toast());

        // Lets two seconds pass so that any request a send might have started has time to arrive
        // before the server is checked.
        host.run(2000);
        assertTrue(server.state.feedback.isEmpty());
        assertEquals(FeedbackMusicActivity.class, host.top().getClass());
    }
}
