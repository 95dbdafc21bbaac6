/*
 * Opens search from the hot music list, where Night Tones must appear before any query. A search
 * for "morning" must show Morning Tones and drop Night Tones. A phrase that matches nothing must
 * show the feedback button, which leads to the feedback form. The server counts searches per
 * phrase, and the failed phrase must be counted once.
 */
package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.activity.FeedbackMusicActivity;
import com.quavovo.hsing.activity.HotMusicActivity;

import org.junit.Test;

/** S3: hot words, a search that finds a song, and one that finds none and leads to the feedback form. */
public class SearchSongsJobTest extends AppTest {

    @Test
    public void searchesByWordAndOffersFeedbackWhenNothingIsFound() throws Exception {
        logIn(account("+886-912000003", "secret3", "Ann"), "secret3");
        host.tap(R.id.main_sing_btn);
        waitFor(HotMusicActivity.class);
        host.tap(R.id.hot_search_layout);
        waitFor(SearchActivity.class);
        assertTrue(host.runUntil(() -> host.find("Night Tones") != null, 10000));

        search("morning");
        assertTrue(host.runUntil(() -> host.find("Morning Tones") != null, 10000));
        // The earlier list must be replaced by the results, not merged with them.
        assertNull(host.find("Night Tones"));

        search("no such tune");
        // host.find must return the button once the empty result arrives; the wait then holds
        // until it is shown.
        assertTrue(host.runUntil(() -> host.find(R.id.feedback_action_btn).isShown(), 10000));
        host.tap(R.id.feedback_action_btn);
        waitFor(FeedbackMusicActivity.class);
        assertEquals(Integer.valueOf(1), server.state.songs.searches.get("no such tune"));
    }

    /** Types the words in the search box and presses the keyboard's search key. */
    private void search(String words) {
        String hint = app.getString(R.string.input_search);
        // The box is looked up by its hint text before typing, and that reference is kept to send
        // the editor action.
        TextView box = (TextView) host.find(hint);
        host.type(hint, words);
        // Typing alone starts no search. The keyboard's search action is sent to the box, and
        // host.step lets the resulting work run.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.step();
    }
}
