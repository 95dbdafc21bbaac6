/*
 * Sets up follows so that Ann follows two users and has one fan, then checks her name, id, counts
 * and VIP text on the Me tab. Tapping her info opens her own space.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.activity.UserSpaceActivity;

import org.junit.Test;

import standin.server.State;

/** C18: the Me tab shows the user with their follows and fans, and opens their own space. */
public class MeTabJobTest extends SocialTest {

    @Test
    public void showsTheUserAndCountsAndOpensTheirSpace() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        follow(ann, bob);
        follow(ann, carl);
        follow(bob, ann);
        openTab(ann, R.string.main_tab_me);
        // Ann follows Bob and Carl, giving 2. Only Bob follows her back, giving 1.
        await(() -> text(R.id.fragment_me_focus).equals("2") && text(R.id.fragment_me_fans).equals("1"));
        assertEquals("Ann", text(R.id.fragment_me_name));
        assertEquals(app.getString(R.string.id_d, ann.uid), text(R.id.fragment_me_id));
        assertEquals(app.getString(R.string.no_join_vip), text(R.id.fragment_me_vip));

        host.tap(R.id.fragment_me_info);
        UserSpaceActivity space = waitFor(UserSpaceActivity.class);
        // The edit button is waited on until it becomes visible, which marks the space as the
        // user's own.
        await(() -> host.find(R.id.user_space_edit_btn).getVisibility() == View.VISIBLE);
        // The space is opened with Ann's uid as its "uid" extra.
        assertEquals(ann.uid, space.getIntent().getIntExtra("uid", 0));
    }
}
