/*
 * Bob, whom Ann follows, has two works and Carl, whom she doesn't follow, has one. The song circle
 * shows only Bob's works, the newer one at the top. Opening the older one shows its description
 * and Bob as author.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** C1: the song circle shows the works of the users one follows, newest first, and opens one. */
public class SongCircleJobTest extends SocialTest {

    @Test
    public void showsFollowedUsersWorksAndOpensOne() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        follow(ann, bob);
        // Moon River is created first, so it is the older work and comes below Blue Bayou.
        SongState.Work older = work(bob, "Moon River");
        work(bob, "Blue Bayou");
        work(carl, "Not Followed");

        openTab(ann, R.string.main_tab_song_friends);
        await(() -> host.find("Blue Bayou") != null);
        // The list is scrolled until the older work comes into view.
        scrollTo(R.id.fragment_discover2_rv, () -> host.find("Moon River") != null);
        // Carl's work is absent because Ann doesn't follow him.
        assertNull(host.find("Not Followed"));

        host.tap("Moon River");
        FriendsSongActivity detail = waitFor(FriendsSongActivity.class);
        // The detail screen shows the description the server holds for this work.
        await(() -> host.find(older.desc) != null);
        assertEquals("Bob", ((android.widget.TextView) host.find(R.id.friends_song_author_nick_tv)).getText().toString());
    }
}
