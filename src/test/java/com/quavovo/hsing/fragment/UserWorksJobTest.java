package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.activity.UserSpaceActivity;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** C21: in their own space the user sees their works, private ones too, counted, and deletes one. */
public class UserWorksJobTest extends SocialTest {

    @Test
    public void listsCountsAndDeletesOwnWorks() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        work(ann, "Moon River");
        SongState.Work secret = work(ann, "Only Mine");
        secret.privacy = 1;
        SongState.Work gone = work(ann, "Blue Bayou");
        openTab(ann, R.string.main_tab_me);
        host.tap(R.id.fragment_me_info);
        waitFor(UserSpaceActivity.class);
        await(() -> host.find("Blue Bayou") != null && host.find(String.format(app.getString(R.string.works_amount), "3")) != null);

        tapIn("Blue Bayou", R.id.song_friends_delete);
        host.tap(app.getString(R.string.yes));
        await(() -> host.find("Blue Bayou") == null && host.find("Only Mine") != null);
        assertTrue(gone.deleted);
    }
}
