/*
 * Opens the hot-clan list from the home screen's clan row and checks its order, a member count and
 * where a tap leads. Clan 902 gets one more member before login, which must put it above the other
 * clan and show a count of 2. Tapping it opens a web page that receives the clan's id and object.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.model.Clan;

import org.junit.Test;

import standin.server.MessageState;
import standin.server.State;

/** M6: the home's clan row leads to the site's hot clans, most members first; a clan opens its page. */
public class HotClanJobTest extends ImTest {

    @Test
    public void hotClansListMostMembersFirstAndOpenTheClanPage() throws Exception {
        State.Account ann = me();
        MessageState.Clan duets = server.state.im.clan(902);
        // Adding Bob to clan 902 is what orders it first below.
        duets.members.add(account("+886-922222222", "x", "Bob").uid);
        logIn(ann);
        scrollHome(() -> host.find(R.id.recom_clan_more_tv) != null);
        host.tap(R.id.recom_clan_more_tv);
        waitFor(HotClanActivity.class);
        int[] first = new int[2];
        int[] second = new int[2];
        see("Moonlight Duets").getLocationInWindow(first);
        see("Sunrise Choir").getLocationInWindow(second);
        // A smaller y in the window means higher in the list.
        assertTrue(first[1] < second[1]);
        see(String.format(app.getString(R.string.member_s), "2"));

        host.tap("Moonlight Duets");
        ActivityWebActivity page = waitFor(ActivityWebActivity.class);
        // The page gets the clan through the extra_fid and extra_object intent extras.
        assertEquals(duets.fid, page.getIntent().getIntExtra("extra_fid", 0));
        assertEquals("Moonlight Duets", ((Clan) page.getIntent().getSerializableExtra("extra_object")).getFamilyname());
    }
}
