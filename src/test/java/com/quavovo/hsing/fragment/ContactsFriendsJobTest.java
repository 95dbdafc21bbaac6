/*
 * Builds three mutual follows and one one-way follow for Ann, then checks that the friend list
 * shows only the mutual ones. The nickname filter narrows the list, shows the not-found text when
 * nothing matches, and restores the full list when cleared. A friend's row action then opens a
 * chat with that friend.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.activity.PrivateChatActivity;

import org.junit.Test;

import standin.server.State;

/** M14: the friend list (mutual follows) from the main screen, filtered by nickname; a friend's chat opens from it. */
public class ContactsFriendsJobTest extends ImTest {

    @Test
    public void listsFriendsFiltersByNickAndOpensAChat() throws Exception {
        State.Account ann = me();
        State.Account bob = null;
        String[] nicks = {"Bob", "Bea", "Cat"};
        for (int i = 0; i < nicks.length; i++) {
            String nick = nicks[i];
            // Each phone number ends with the loop index, giving three distinct accounts.
            State.Account friend = account("+886-92000000" + i, "x", nick);
            friend.focus.add(ann.uid);
            ann.focus.add(friend.uid);
            // Bob's account is kept so the chat's uid can be checked at the end.
            bob = nick.equals("Bob") ? friend : bob;
        }
        // Ann follows Dan but Dan does not follow her back, so he is not a friend.
        ann.focus.add(account("+886-944444444", "x", "Dan").uid);
        logIn(ann);
        tapWhenShown(app.getString(R.string.hsing_friends));
        see("Bob");
        see("Bea");
        see("Cat");
        assertNull(host.find("Dan"));

        // "B" matches Bob and Bea but not Cat.
        host.type(R.id.search_focus_friend_edittext, "B");
        gone("Cat");
        see("Bea");
        host.type(R.id.search_focus_friend_edittext, "Zed");
        see(app.getString(R.string.cant_find_friend));
        host.type(R.id.search_focus_friend_edittext, "");
        see("Cat");

        // The action view beside Bob's name is what opens the chat.
        near("Bob", R.id.user_item_action_tv).performClick();
        assertEquals(bob.uid, waitFor(PrivateChatActivity.class).getIntent().getIntExtra("opposite_uid", 0));
    }
}
