package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.widget.RatingBar;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SocialState;
import standin.server.State;

/** C12: an entry of the contest being rated is heard, then rated by dragging over its stars; the rate counts in its score. */
public class GoodVoiceRateJobTest extends SocialTest {

    @Test
    public void ratesAnEntryAfterHearingIt() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        long now = System.currentTimeMillis() / 1000;
        SocialState.Entry entry = entry(game("Season 2", now - 15 * 86400, now + 15 * 86400), work(bob, "Blue Bayou"), 3);
        logIn(ann, "secret1");

        await(() -> host.find("Season 2") != null);
        host.tap("Season 2");
        waitFor(GoodVoiceCompetitionActivity.class);
        await(() -> host.find(R.id.activity_good_voice_competition_judge) != null);
        host.tap(R.id.activity_good_voice_competition_judge);
        waitFor(GoodVoiceRateActivity.class);
        RatingBar stars = (RatingBar) host.find(R.id.activity_good_voice_rate_ratingbar);
        await(() -> stars.isShown() && !stars.isIndicator());
        host.slide(stars, 80);
        await(() -> "7".equals(text(R.id.activity_good_voice_rate_score_tv)));
        assertEquals(Integer.valueOf(4), entry.rates.get(ann.uid));
    }
}
