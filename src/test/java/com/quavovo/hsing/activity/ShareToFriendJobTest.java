/*
 * Sets up two mutual follows and starts the friend-select share straight from a ShareManager on
 * the main screen. It filters the list by part of a nick, picks one friend and confirms. Success
 * is checked by a toast, by the message stored on the server between the two users, and by the
 * picker closing.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;
import com.quavovo.hsing.utils.ShareManager;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.MessageState;
import standin.server.State;

/**
 * M8: a work shared to a friend picked (by nick) from the friends list arrives as a share message.
 * The share screen is opened as a work's share menu opens it (SongSharePopup, "friends").
 */
public class ShareToFriendJobTest extends ImTest {

    @Test
    public void sharesAWorkToAFriend() throws Exception {
        State.Account ann = me();
        OtherDevice cat = other("+886-933333333", "Cat");
        State.Account dan = account("+886-944444444", "x", "Dan");
        // Follows are added both ways for each of the two accounts.
        for (int uid : new int[] {cat.account.uid, dan.uid}) {
            ann.focus.add(uid);
            server.state.byUid(uid).focus.add(ann.uid);
        }
        MainActivity main = logIn(ann);
        // The first argument, 7, is the work id that must come back as song.id inside the sent
        // message's info JSON.
        new ShareManager(main).startFriendSelect(7, "Moon River", "Ann", "", 2, null);
        waitFor(SelectFocusFriendActivity.class);
        see("Dan");
        // Typing "Ca" filters by nick, which must hide Dan.
        host.type(R.id.search_focus_friend_edittext, "Ca");
        gone("Dan");
        host.tap("Cat");
        tapWhenShown(app.getString(R.string.yes));
        assertTrue(host.runUntil(() -> toastSays(app.getString(R.string.share_success)), 10000));

        assertTrue(host.runUntil(() -> !server.state.im.between(ann.uid, cat.account.uid).isEmpty(), 10000));
        MessageState.Message share = server.state.im.between(ann.uid, cat.account.uid).get(0);
        assertEquals(40, share.type);
        assertEquals(7, new JSONObject(share.info).getJSONObject("song").getInt("id"));
        assertTrue(host.runUntil(() -> !(host.top() instanceof SelectFocusFriendActivity), 10000));
    }
}
