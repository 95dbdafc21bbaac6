/*
 * Sends two kinds of feedback from Settings as a logged-in user and checks each one as the server
 * stored it. An idea goes out with its chosen type and text, and the app returns to Settings with
 * a thank-you toast. A missing accompaniment goes from the idea screen to a music form, whose
 * singer and song reach the server as one JSON string.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.State;

/** A15: feedback from Settings: an idea of a chosen type, then a missing accompaniment; the server keeps both. */
public class FeedbackJobTest extends AppTest {

    @Test
    public void sendsAnIdeaAndAMissingAccompaniment() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        logIn(ann, "secret");
        String me = app.getString(R.string.main_tab_me);
        host.runUntil(() -> host.find(me) != null, 10000);
        host.tap(me);
        host.tap(R.id.fragment_me_set_ll);
        waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_feedback_layout);
        waitFor(FeedbackIdeaActivity.class);
        // Picking the program-bug option is what makes the stored type 3 below.
        host.tap(R.id.program_bug_rb);
        host.type(R.id.feedback_idea_et, "The lyric stops at the chorus");
        host.tap(app.getString(R.string.send));
        waitFor(SettingActivity.class);
        assertEquals(app.getString(R.string.thx_feedback), toast());
        // The feedback list holds only the idea at this point, so it is read at index 0.
        assertEquals(1, server.state.feedback.size());
        State.Feedback idea = server.state.feedback.get(0);
        assertEquals(ann.uid, idea.uid);
        assertEquals(3, idea.type);
        assertEquals("The lyric stops at the chorus", idea.content);

        host.tap(R.id.activity_setting_feedback_layout);
        waitFor(FeedbackIdeaActivity.class);
        // The music form opens from the idea screen, and sending it returns there rather than to
        // Settings.
        host.tap(R.id.feedback_music);
        waitFor(FeedbackMusicActivity.class);
        host.type(R.id.feedback_music_songer_et, "Teresa Teng");
        host.type(R.id.feedback_music_song_et, "Tian Mi Mi");
        host.tap(app.getString(R.string.send));
        waitFor(FeedbackIdeaActivity.class);
        assertEquals(2, server.state.feedback.size());
        State.Feedback song = server.state.feedback.get(1);
        assertEquals(ann.uid, song.uid);
        // The accompaniment request is stored as type 6, under the uid of the same account.
        assertEquals(6, song.type);
        // Its content is a JSON object whose singerName and musicName keys carry the two fields
        // typed.
        JSONObject names = new JSONObject(song.content);
        assertEquals("Teresa Teng", names.getString("singerName"));
        assertEquals("Tian Mi Mi", names.getString("musicName"));
    }
}
