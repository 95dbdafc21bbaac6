/*
 * Fills the phone's contacts, logs in and opens the contact-friend screen from friend search, then
 * checks how the contacts are split. A contact whose number matches an account goes to the follow
 * section; the others go to the invite section. Following from the list must reach the server's
 * focus list.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;

import org.junit.Test;

import standin.server.State;

/** M12: the phone's contacts who use the app are offered to follow, the others to invite. */
public class InviteContactFriendJobTest extends ImTest {

    @Test
    public void contactsOnTheAppAreFollowedOthersInvited() throws Exception {
        State.Account ann = me();
        State.Account bob = account("+886-922222222", "x", "Bob");
        // The number is written in local form with spaces, yet it must match Bob's account.
        host.contacts.add("Bobby", "0922 222 222");
        host.contacts.add("Grandma", "02-2345-6789");
        // This number must not be offered as a contact friend.
        host.contacts.add("Me", "912345678");
        logIn(ann);
        tapWhenShown(app.getString(R.string.main_tab_song_friends));
        host.runUntil(() -> host.find(R.id.item_fragment_discover2_searchfriend_ll) != null, 20000);
        host.tap(R.id.item_fragment_discover2_searchfriend_ll);
        waitFor(SearchFriendActivity.class);
        host.tap(R.id.activity_search_friend_share_contact);
        waitFor(InviteContactFriend.class);
        // The enable_now prompt must be tapped before the lists appear.
        tapWhenShown(app.getString(R.string.enable_now));

        // Each section title is prefixed with its count: one contact in each.
        see(1 + app.getString(R.string.find_friend_add_section));
        see(String.format(app.getString(R.string.contacts_friend), "Bobby"));
        see(1 + app.getString(R.string.find_friend_invite_section));
        see("Grandma");
        assertNull(host.find(String.format(app.getString(R.string.contacts_friend), "Me")));
        near("Bob", R.id.list_item_contacts_hsing_action_tv).performClick();
        see(app.getString(R.string.already_focus));
        assertTrue(ann.focus.contains(bob.uid));
    }
}
