package com.quavovo.hsing.fragment;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.activity.RecomModuleActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** C19: the home page shows the editors' modules; a module's page lists all its works and opens one. */
public class HomeJobTest extends SocialTest {

    @Test
    public void showsModulesAndAModulesWorks() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        SongState.Work first = work(bob, "Moon River");
        SongState.Work second = work(bob, "Blue Bayou");
        module("Editors' picks", first, second);
        module("Duets", work(bob, "Duet"));
        logIn(ann, "secret1");
        await(() -> host.find("Editors' picks") != null && host.find("Duets") != null);

        tapIn("Editors' picks", R.id.recom_module_more_tv);
        waitFor(RecomModuleActivity.class);
        await(() -> host.find("Moon River") != null && host.find("Blue Bayou") != null);
        org.junit.Assert.assertEquals("Editors' picks", text(R.id.toolbar_title));
        host.tap("Blue Bayou");
        waitFor(FriendsSongActivity.class);
    }
}
