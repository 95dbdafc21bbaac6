package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.model.Clan;

import org.junit.Test;

import standin.server.MessageState;
import standin.server.State;

/** M6: the home's clan row leads to the hot clans, most members first; a clan opens its page. */
public class HotClanJobTest extends ImTest {

    @Test
    public void hotClansListMostMembersFirstAndOpenTheClanPage() throws Exception {
        State.Account ann = me();
        int bob = account("+886-922222222", "x", "Bob").uid;
        int cat = account("+886-933333333", "x", "Cat").uid;
        clan("Quiet Ones", bob);
        MessageState.Clan larks = clan("Larks", cat, bob, ann.uid);
        logIn(ann);
        host.runUntil(() -> host.find(R.id.recom_clan_more_tv) != null, 20000);
        host.tap(R.id.recom_clan_more_tv);
        waitFor(HotClanActivity.class);
        int[] first = new int[2];
        int[] second = new int[2];
        see("Larks").getLocationInWindow(first);
        see("Quiet Ones").getLocationInWindow(second);
        assertTrue(first[1] < second[1]);
        see(String.format(app.getString(R.string.member_s), "3"));

        host.tap("Larks");
        ActivityWebActivity page = waitFor(ActivityWebActivity.class);
        assertEquals(larks.fid, page.getIntent().getIntExtra("extra_fid", 0));
        assertEquals("Larks", ((Clan) page.getIntent().getSerializableExtra("extra_object")).getFamilyname());
    }
}
