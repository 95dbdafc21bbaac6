/*
 * Gives the user one work, then opens the medal screen from the Me tab. The owned tab must count
 * one medal and hide the unowned ones. The not-owned tab must count three, and one row's detail
 * must show how to earn it.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.State;

/** C9: the medals the user owns and the others, with how to earn them. */
public class MedalJobTest extends SocialTest {

    @Test
    public void showsOwnedMedalsAndHowToEarnTheOthers() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        work(ann, "Moon River");
        openTab(ann, R.string.main_tab_me);
        // After the single work the Me tab's medal counter must read 1 before the medal screen is
        // opened.
        await(() -> text(R.id.fragment_me_medal).equals("1"));

        host.tap(R.id.fragment_me_medal_ll);
        waitFor(MedalActivity.class);
        await(() -> host.find("Singer") != null);
        assertEquals(app.getString(R.string.medals_have) + " : 1", text(R.id.include_title_tv));
        assertNull(host.find("Star"));

        host.tap(app.getString(R.string.medals_not_have));
        await(() -> host.find("Star") != null);
        assertEquals(app.getString(R.string.medals_not_have) + " : 3", text(R.id.include_title_tv));
        // tapIn taps the detail view inside the row holding Star; the next wait expects its hint,
        // Has a fan.
        tapIn("Star", R.id.medal_item_detail);
        await(() -> host.find("Has a fan") != null);
    }
}
