/*
 * Follows one user through the good-voice contest screens, checking the server's entry list after
 * each step. Ann enters her own work, which must arrive as the fourth entry with game id 902. She
 * then rates the entry at index 2, and the rate must be stored under her uid. Last, she opens the
 * past seasons, reads a season's ranking values and opens one ranked work's page.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.widget.RatingBar;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.SocialState;
import standin.server.SongState;
import standin.server.State;

/**
 * C12: the user enters a work in the site's running good-voice contest, rates another entry once heard by
 * dragging over its stars (the rate counts in its score), then looks up the past contest's ranking.
 */
public class GoodVoiceJobTest extends SocialTest {

    @Test
    public void entersAWorkAndReadsAPastRanking() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        SongState.Work mine = work(ann, "Moon River");
        logIn(ann, "secret1");

        scrollHome(() -> host.find("Season 2") != null);
        host.tap("Season 2");
        waitFor(GoodVoiceCompetitionActivity.class);
        // The contest's details have come (their loading dialog, which takes the user's taps, is gone).
        await(() -> host.find("Moon River") != null && !ShadowDialog.getLatestDialog().isShowing());
        tapIn("Moon River", R.id.list_item_good_voice_competition_btn);
        // The server starts with three entries, so Ann's application becomes the fourth, at index
        // 3.
        await(() -> server.state.social.entries.size() == 4);
        SocialState.Entry entry = server.state.social.entries.get(3);
        assertEquals(902, entry.gameId);
        assertEquals(mine.id, entry.sid);
        await(() -> host.find(app.getString(R.string.applied)) != null);

        SocialState.Entry stellas = server.state.social.entries.get(2);   // rated 3 by Milo
        host.tap(R.id.activity_good_voice_competition_judge);
        waitFor(GoodVoiceRateActivity.class);
        RatingBar stars = (RatingBar) host.find(R.id.activity_good_voice_rate_ratingbar);
        // The bar takes a drag only once it is shown and no longer an indicator.
        await(() -> stars.isShown() && !stars.isIndicator());
        // The drag must give a rate of 4; added to Milo's 3 it makes the shown score 7.
        host.slide(stars, 80);
        await(() -> "7".equals(text(R.id.activity_good_voice_rate_score_tv)));
        assertEquals(Integer.valueOf(4), stellas.rates.get(ann.uid));

        // Two Backs return to the home screen, where the contest title row leads to the past
        // seasons.
        host.back();
        waitFor(GoodVoiceCompetitionActivity.class);
        host.back();
        tapIn(app.getString(R.string.good_voice_title), R.id.recom_goodvoice_tv);
        waitFor(GoodVoicePastRankActivity.class);
        await(() -> host.find("Season 1") != null);
        host.tap("Season 1");
        waitFor(GoodVoiceRankActivity.class);
        await(() -> host.find("Morning Tones") != null && host.find("Long Tones") != null);
        // Each ranking row shows its value beside the song name.
        assertEquals("5", valueBy("Morning Tones"));
        assertEquals("4", valueBy("Long Tones"));

        host.tap("Long Tones");
        waitFor(FriendsSongActivity.class);
        // The author field fills only when the work's details arrive, so the test waits for it
        // before reading Milo.
        await(() -> !text(R.id.friends_song_author_nick_tv).isEmpty());
        assertEquals("Milo", text(R.id.friends_song_author_nick_tv));
    }

    /**
     * Climbs from the song name's parent until a view holds the value text view, so the value read
     * belongs to the same row.
     */
    private String valueBy(String song) {
        android.view.View row = (android.view.View) host.find(song).getParent();
        while (row.findViewById(R.id.list_item_good_voice_rank_value_tv) == null) {
            row = (android.view.View) row.getParent();
        }
        return text(row, R.id.list_item_good_voice_rank_value_tv);
    }

    /**
     * Reads a text view within the given row rather than searching the whole screen.
     */
    private static String text(android.view.View row, int id) {
        return String.valueOf(((android.widget.TextView) row.findViewById(id)).getText());
    }
}
