package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SocialState;
import standin.server.SongState;
import standin.server.State;

/** C12: the user enters a work in the running good-voice contest, then looks up a past contest's ranking. */
public class GoodVoiceJobTest extends SocialTest {

    @Test
    public void entersAWorkAndReadsAPastRanking() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        SongState.Work mine = work(ann, "Moon River");
        long now = System.currentTimeMillis() / 1000;
        SocialState.Game past = game("Season 1", now - 40 * 86400, now - 10 * 86400);
        entry(past, work(bob, "Blue Bayou"), 5, 4);
        entry(past, work(carl, "Old Song"), 4);
        SocialState.Game running = game("Season 2", now - 86400, now + 20 * 86400);
        logIn(ann, "secret1");

        await(() -> host.find("Season 2") != null);
        host.tap("Season 2");
        waitFor(GoodVoiceCompetitionActivity.class);
        await(() -> host.find("Moon River") != null);
        tapIn("Moon River", R.id.list_item_good_voice_competition_btn);
        await(() -> server.state.social.entries.size() == 3);
        SocialState.Entry entry = server.state.social.entries.get(2);
        assertEquals(running.id, entry.gameId);
        assertEquals(mine.id, entry.sid);
        await(() -> host.find(app.getString(R.string.applied)) != null);

        host.back();
        tapIn(app.getString(R.string.good_voice_title), R.id.recom_goodvoice_tv);
        waitFor(GoodVoicePastRankActivity.class);
        await(() -> host.find("Season 1") != null);
        host.tap("Season 1");
        waitFor(GoodVoiceRankActivity.class);
        await(() -> host.find("Blue Bayou") != null && host.find("Old Song") != null);
        assertEquals("9", valueBy("Blue Bayou"));
        assertEquals("4", valueBy("Old Song"));
    }

    private String valueBy(String song) {
        android.view.View row = (android.view.View) host.find(song).getParent();
        while (row.findViewById(R.id.list_item_good_voice_rank_value_tv) == null) {
            row = (android.view.View) row.getParent();
        }
        return text(row, R.id.list_item_good_voice_rank_value_tv);
    }

    private static String text(android.view.View row, int id) {
        return String.valueOf(((android.widget.TextView) row.findViewById(id)).getText());
    }
}
