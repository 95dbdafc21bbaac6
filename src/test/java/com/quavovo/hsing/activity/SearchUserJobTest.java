/*
 * Opens user search from the search-friend screen and runs three searches in one field: a
 * lowercase part of a nickname, an account's numeric uid, and a term no nickname contains. Each
 * time it checks which names appear and that the earlier results are replaced.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;

import org.junit.Test;

import standin.server.State;

/** M11: users found by a part of their nickname or by their ID; none found shows so. */
public class SearchUserJobTest extends ImTest {

    @Test
    public void findsUsersByNicknameOrId() throws Exception {
        State.Account ann = me();
        account("+886-922222222", "x", "Bobby");
        State.Account eve = account("+886-955555555", "x", "Eve");
        logIn(ann);
        tapWhenShown(app.getString(R.string.main_tab_song_friends));
        host.runUntil(() -> host.find(R.id.item_fragment_discover2_searchfriend_ll) != null, 20000);
        host.tap(R.id.item_fragment_discover2_searchfriend_ll);
        waitFor(SearchFriendActivity.class);
        host.tap(R.id.activity_search_friend_search);
        waitFor(SearchUserActivity2.class);
        String hint = app.getString(R.string.search_user_by_id_hint);

        // The lowercase "bob" is expected to find "Bobby", so the nickname match must not depend
        // on case.
        host.type(hint, "bob");
        host.pressAction(hint);
        see("Bobby");
        assertNull(host.find("Eve"));

        host.type(hint, String.valueOf(eve.uid));
        host.pressAction(hint);
        see("Eve");
        gone("Bobby");

        host.type(hint, "nobody");
        host.pressAction(hint);
        see(app.getString(R.string.no_find_user));
        assertNull(host.find("Eve"));
    }
}
