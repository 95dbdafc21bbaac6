/*
 * Binds Facebook to a phone account from the Facebook-friend screen, then checks which friends are
 * offered. The server maps Facebook id 1001 to two friends, one of whom has Bob's Facebook id. So
 * after Ann binds as 1001, one friend goes to the follow section and one to the invite section.
 * Following Bob must leave him as the only uid in her focus.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookActivity;
import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;

import org.junit.Test;

import java.util.Arrays;

import standin.server.State;

/** M13: after binding Facebook (under the name signed in with), Facebook friends on the app are offered to follow, the others to invite. */
public class InviteFbFriendJobTest extends ImTest {

    @Test
    public void bindsFacebookThenFollowsFacebookFriends() throws Exception {
        State.Account ann = me();
        State.Account bob = account("+886-922222222", "x", "Bob");
        bob.fbId = "1002";
        // Friends are given as id:name strings; 1002 matches Bob, and 1003 matches no account.
        server.state.im.fbFriends.put("1001", Arrays.asList("1002:Bob Smith", "1003:Gina"));
        logIn(ann);
        tapWhenShown(app.getString(R.string.main_tab_song_friends));
        host.runUntil(() -> host.find(R.id.item_fragment_discover2_searchfriend_ll) != null, 20000);
        host.tap(R.id.item_fragment_discover2_searchfriend_ll);
        waitFor(SearchFriendActivity.class);
        host.tap(R.id.activity_search_friend_share_fb);
        waitFor(InviteFbFriend.class);
        tapWhenShown(app.getString(R.string.bind_now));
        waitFor(FacebookActivity.class);
        host.type("Facebook id", "1001");
        host.type("Name", "Ann Lee");
        host.tap("Log in");
        waitFor(InviteFbFriend.class);
        // The bind reaches the server only after the Facebook screen closes, so the test waits on
        // Ann's stored id.
        assertTrue(host.runUntil(() -> "1001".equals(ann.fbId), 20000));
        assertEquals("Ann Lee", ann.fbName);

        see(1 + app.getString(R.string.find_friend_add_section));
        // The followable friend is shown by the Facebook name, not the app nickname.
        see(app.getString(R.string.fb_friend) + "Bob Smith");
        see(1 + app.getString(R.string.find_friend_invite_section));
        see(app.getString(R.string.have_not_use_qsing_fb_friend));
        near("Bob", R.id.fb_friend_item_action_tv).performClick();
        see(app.getString(R.string.already_focus));
        // This compares an exact list, so the follow must be stored once and nothing else
        // followed.
        assertEquals(Arrays.asList(bob.uid), ann.focus);
    }
}
