/*
 * Bob follows Ann, then Ann reaches Bob's space through the author nick on his work and blocks him
 * from the more menu, after confirming the warning. The test checks the server's IM blacklist for
 * Ann and Bob's follow list. It then unblocks through the focus button, which reads as "unblock"
 * while Bob is blocked.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** From a user's space: block them (after a confirmation), which ends their follow, then unblock. */
public class BlacklistTest extends SocialTest {

    @Test
    public void blocksAfterConfirmingAndUnblocks() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        SongState.Work song = work(bob, "Moon River");
        follow(bob, ann);
        openWork(ann, song);
        host.tap(R.id.friends_song_author_nick_tv);
        waitFor(UserSpaceActivity.class);
        // Ann does not follow Bob, so before blocking the button offers to follow.
        await(() -> text(R.id.user_space_focus_btn).equals(app.getString(R.string.add_focus)));

        menu(R.id.user_space_menu_more);
        await(() -> host.find(app.getString(R.string.user_space_black)) != null);
        host.tap(app.getString(R.string.user_space_black));
        await(() -> host.find(app.getString(R.string.user_space_black_tip)) != null);
        host.tap(app.getString(R.string.confirm));
        // Once the block is confirmed, the same button changes its text to the unblock label.
        await(() -> text(R.id.user_space_focus_btn).equals(app.getString(R.string.cancel_black)));
        assertEquals(bob.uid, (int) server.state.im.blackOf(ann.uid).get(0));
        // Blocking also removed Bob's follow of Ann on the server, not only the blacklist entry.
        assertTrue(bob.focus.isEmpty());

        // Unblocking takes a single tap with no confirmation, unlike blocking.
        host.tap(R.id.user_space_focus_btn);
        await(() -> text(R.id.user_space_focus_btn).equals(app.getString(R.string.add_focus)));
        assertTrue(server.state.im.blackOf(ann.uid).isEmpty());
    }
}
