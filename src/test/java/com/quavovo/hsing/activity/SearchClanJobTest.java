/*
 * Drives the app from login through the home screen's hot-clan link into clan search. It first
 * checks that an empty search only raises a toast asking for input, then that a name fragment
 * lists the matching clan and leaves another out.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;

import org.junit.Test;


/** M7: clans searched by name from the hot clans; an empty search asks for a name. */
public class SearchClanJobTest extends ImTest {

    @Test
    public void searchFindsClansByName() throws Exception {
        logIn(me());
        scrollHome(() -> host.find(R.id.recom_clan_more_tv) != null);
        host.tap(R.id.recom_clan_more_tv);
        waitFor(HotClanActivity.class);
        menu(R.id.menu_search_clan);
        waitFor(SearchClanActivity.class);
        String hint = app.getString(R.string.hint_search_clan);
        // The keyboard action is pressed before anything is typed, which exercises the empty-input
        // branch.
        host.pressAction(hint);
        assertTrue(toastSays(app.getString(R.string.input_clan_id_or_name)));

        host.type(hint, "moon");
        host.pressAction(hint);
        see("Moonlight Duets");
        assertNull(host.find("Sunrise Choir"));
    }
}
