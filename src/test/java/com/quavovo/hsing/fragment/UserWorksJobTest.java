/*
 * Ann has four works, one of them private, and all four are listed and counted in her own space.
 * She deletes one from its row. Through the more menu she makes the private one public and changes
 * its description, then deletes another further down. Each change is checked on the server's work
 * record and on screen.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.activity.EditActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/**
 * C21: in their own space the user sees their works, private ones too, counted, and deletes one; through a
 * work's more menu they make a private one public, edit its description, and delete another further down.
 */
public class UserWorksJobTest extends SocialTest {

    @Test
    public void listsCountsDeletesAndModifiesOwnWorks() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        SongState.Work moon = work(ann, "Moon River");
        work(ann, "Green Fields");
        SongState.Work secret = work(ann, "Only Mine");
        // Privacy 1 marks the work as private, yet it is still listed and counted in its owner's
        // space.
        secret.privacy = 1;
        SongState.Work gone = work(ann, "Blue Bayou");
        openTab(ann, R.string.main_tab_me);
        host.tap(R.id.fragment_me_info);
        waitFor(UserSpaceActivity.class);
        // The count uses the works_amount format with "4", which includes the private work.
        await(() -> host.find("Blue Bayou") != null && host.find(String.format(app.getString(R.string.works_amount), "4")) != null);

        tapIn("Blue Bayou", R.id.song_friends_delete);
        host.tap(app.getString(R.string.yes));
        await(() -> host.find("Blue Bayou") == null && host.find("Only Mine") != null);
        // The server marks the work as deleted.
        assertTrue(gone.deleted);

        tapIn("Only Mine", R.id.song_friends_item_info_layout);
        tapWhenShown(app.getString(R.string.work_more_set_public));
        host.tap(app.getString(R.string.confirm));
        // Privacy 0 on the server, and the private-only marker is hidden in the row.
        await(() -> secret.privacy == 0 && !host.find(R.id.song_friends_item_onlySelfCanSee).isShown());

        tapIn("Only Mine", R.id.song_friends_item_info_layout);
        tapWhenShown(app.getString(R.string.work_more_modify_description));
        waitFor(EditActivity.class);
        host.type(R.id.edit_activity_et, "Sung at dawn");
        tapWhenShown(app.getString(R.string.save));
        waitFor(UserSpaceActivity.class);
        // The new description reaches the server before the space is shown again.
        assertEquals("Sung at dawn", secret.desc);
        // The row may shorten the description, so only its ending is matched.
        await(() -> showsEnding("Sung at dawn"));

        // the third work (the header is the list's first row)
        ((RecyclerView) host.find(R.id.fragment_user_works_lv)).scrollToPosition(3);
        await(() -> host.find("Moon River") != null);
        tapIn("Moon River", R.id.song_friends_item_info_layout);
        tapWhenShown(app.getString(R.string.delete));
        host.tap(app.getString(R.string.confirm));
        // The delete from the more menu also marks the work deleted on the server.
        await(() -> moon.deleted);
        // Green Fields stays listed while Moon River leaves the list.
        await(() -> host.find("Green Fields") != null && host.find("Moon River") == null);
    }
}
