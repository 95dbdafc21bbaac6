/*
 * Seeds accounts and follow links so the suggested-singer list has a known order, then opens that
 * list from the friends tab. It checks the order, who is left out and the fans count, then follows
 * and messages through the same row button. The follow is checked both in the server state and by
 * the first message stored between the two users.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;

import org.junit.Test;

import standin.server.State;

/** M10: singers to meet (most followed first, not yet followed) are followed, then messaged, from the list. */
public class SearchFriendJobTest extends ImTest {

    @Test
    public void followsASuggestedSingerThenOpensTheChat() throws Exception {
        State.Account ann = me();
        State.Account bob = account("+886-922222222", "x", "Bob");
        State.Account eve = account("+886-955555555", "x", "Eve");
        // Cat and Dan each follow Bob, giving him two fans and putting him above Eve, who has
        // none; this is why the fans label below must read as its text plus 2.
        account("+886-933333333", "x", "Cat").focus.add(bob.uid);
        State.Account dan = account("+886-944444444", "x", "Dan");
        dan.focus.add(bob.uid);
        // Ann already follows Dan, so Dan must not be among the suggestions.
        ann.focus.add(dan.uid);
        logIn(ann);
        tapWhenShown(app.getString(R.string.main_tab_song_friends));
        host.runUntil(() -> host.find(R.id.item_fragment_discover2_searchfriend_ll) != null, 20000);
        host.tap(R.id.item_fragment_discover2_searchfriend_ll);
        waitFor(SearchFriendActivity.class);
        int[] first = new int[2];
        int[] second = new int[2];
        see("Bob").getLocationInWindow(first);
        see("Eve").getLocationInWindow(second);
        // A smaller window y for Bob's row means he is drawn above Eve.
        assertTrue(first[1] < second[1]);
        assertNull(host.find("Dan"));
        assertEquals(app.getString(R.string.fans_num) + 2, ((TextView) near("Bob", R.id.search_userinfo_item_fans)).getText().toString());

        near("Bob", R.id.search_userinfo_item_action_tv).performClick();
        assertTrue(host.runUntil(() -> app.getString(R.string.send_message).equals(
                ((TextView) near("Bob", R.id.search_userinfo_item_action_tv)).getText().toString()), 10000));
        assertTrue(ann.focus.contains(bob.uid));
        assertEquals(103, server.state.im.between(ann.uid, bob.uid).get(0).type);
        near("Bob", R.id.search_userinfo_item_action_tv).performClick();
        assertEquals(bob.uid, waitFor(PrivateChatActivity.class).getIntent().getIntExtra("opposite_uid", 0));
    }
}
