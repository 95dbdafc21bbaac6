package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** C15: from a work, its author's space: their works, follow and unfollow, then a chat with them. */
public class UserSpaceJobTest extends SocialTest {

    @Test
    public void showsTheAuthorsSpaceFollowsUnfollowsAndChats() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        SongState.Work song = work(bob, "Moon River");
        work(bob, "Blue Bayou");
        openWork(ann, song);
        await(() -> text(R.id.friends_song_author_nick_tv).equals("Bob"));
        host.tap(R.id.friends_song_author_nick_tv);
        waitFor(UserSpaceActivity.class);
        await(() -> host.find("Blue Bayou") != null);
        assertEquals(app.getString(R.string.add_focus), text(R.id.user_space_focus_btn));

        host.tap(R.id.user_space_focus_btn);
        await(() -> text(R.id.user_space_focus_btn).equals(app.getString(R.string.already_focus)));
        assertTrue(ann.focus.contains(bob.uid));

        host.tap(R.id.user_space_focus_btn);
        host.tap(app.getString(R.string.confirm));
        await(() -> text(R.id.user_space_focus_btn).equals(app.getString(R.string.add_focus)));
        assertTrue(ann.focus.isEmpty());

        host.tap(R.id.user_space_chat_btn);
        PrivateChatActivity chat = waitFor(PrivateChatActivity.class);
        assertEquals(bob.uid, chat.getIntent().getIntExtra("opposite_uid", 0));
    }
}
