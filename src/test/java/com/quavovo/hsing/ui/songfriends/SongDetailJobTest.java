package com.quavovo.hsing.ui.songfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SocialState;
import standin.server.SongState;
import standin.server.State;

/** C2: a work's page shows its comments, gifts and likes; the user follows the author and likes it. */
public class SongDetailJobTest extends SocialTest {

    @Test
    public void showsTheListsThenFollowsTheAuthorAndLikes() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        SongState.Work song = work(bob, "Moon River");
        SocialState.Comment comment = new SocialState.Comment();
        comment.id = 900;
        comment.sid = song.id;
        comment.uid = carl.uid;
        comment.content = "Lovely voice";
        server.state.social.comments.add(comment);
        // Each like is a pair of work id and user id, so this seeded like from the commenter makes
        // the starting count 1.
        server.state.social.likes.add(new int[]{song.id, carl.uid});
        // The viewer follows the commenter but not the author, so the follow button starts out
        // enabled.
        follow(ann, carl);
        follow(carl, bob);

        FriendsSongActivity detail = openWork(ann, song);
        await(() -> host.find("Lovely voice") != null);
        assertNotNull(host.find("Lovely voice"));
        assertEquals(app.getString(R.string.friends_song_good_title, 1),
                ((TextView) host.find(R.id.friends_song_title_good_tv)).getText().toString());

        host.tap(R.id.friends_song_focus_btn);
        await(() -> ann.focus.contains(bob.uid) && !host.find(R.id.friends_song_focus_btn).isEnabled());
        assertEquals(app.getString(R.string.already_focus), ((TextView) host.find(R.id.friends_song_focus_btn)).getText().toString());

        host.tap(app.getString(R.string.friends_song_menu_good));
        await(() -> server.state.social.likes.size() == 2);
        // Index 1 is the new like, after the seeded one at index 0.
        assertTrue(server.state.social.likes.get(1)[1] == ann.uid);
        await(() -> ((TextView) host.find(R.id.friends_song_title_good_tv)).getText().toString()
                .equals(app.getString(R.string.friends_song_good_title, 2)));
        // Tapping the count opens the list of likers, where the viewer must now appear.
        host.tap(R.id.friends_song_title_good_tv);
        await(() -> host.find("Ann") != null);
        assertNotNull(host.find("Ann"));
    }
}
