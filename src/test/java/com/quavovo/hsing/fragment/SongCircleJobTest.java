package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

import org.junit.Test;

import standin.server.SocialState;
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
        work(bob, "Moon River");
        SongState.Work newest = work(bob, "Blue Bayou");
        work(carl, "Not Followed");
        SocialState.Banner banner = new SocialState.Banner();
        banner.kind = 5;
        banner.type = 2;
        banner.name = "Summer contest";
        server.state.social.banners.add(banner);

        openTab(ann, R.string.main_tab_song_friends);
        await(() -> host.find("Blue Bayou") != null);
        assertNotNull(host.find("Moon River"));
        assertNull(host.find("Not Followed"));

        host.tap("Blue Bayou");
        FriendsSongActivity detail = waitFor(FriendsSongActivity.class);
        await(() -> host.find(newest.desc) != null);
        assertEquals("Bob", ((android.widget.TextView) host.find(R.id.friends_song_author_nick_tv)).getText().toString());
    }
}
