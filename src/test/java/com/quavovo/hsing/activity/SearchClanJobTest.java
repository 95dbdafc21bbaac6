package com.quavovo.hsing.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;

import org.junit.Test;

import standin.server.State;

/** M7: clans searched by name from the hot clans; an empty search asks for a name. */
public class SearchClanJobTest extends ImTest {

    @Test
    public void searchFindsClansByName() throws Exception {
        State.Account ann = me();
        int bob = account("+886-922222222", "x", "Bob").uid;
        clan("Night Owls", bob);
        clan("Larks", ann.uid);
        logIn(ann);
        host.runUntil(() -> host.find(R.id.recom_clan_more_tv) != null, 20000);
        host.tap(R.id.recom_clan_more_tv);
        waitFor(HotClanActivity.class);
        menu(R.id.menu_search_clan);
        waitFor(SearchClanActivity.class);
        String hint = app.getString(R.string.hint_search_clan);
        host.pressAction(hint);
        assertTrue(toastSays(app.getString(R.string.input_clan_id_or_name)));

        host.type(hint, "owl");
        host.pressAction(hint);
        see("Night Owls");
        assertNull(host.find("Larks"));
    }
}
