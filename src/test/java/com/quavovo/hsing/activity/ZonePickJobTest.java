/*
 * Logs Ann in and walks from the Me tab to her own space, then to the profile editor and its zone
 * list. She picks Kaohsiung and saves. The save is checked three ways: the success toast, the zone
 * number on the server account, and the name shown on the profile row.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

import org.junit.Test;

import standin.server.State;

/** A11: the profile's zone: Me tab, own space, profile, zone list; the zone picked is saved. */
public class ZonePickJobTest extends AppTest {

    @Test
    public void aUserWithNoZonePicksOneFromTheProfile() throws Exception {
        State.Account ann = account("+886-912345678", "my secret", "Ann");
        logIn(ann, "my secret");
        host.tap(app.getString(R.string.main_tab_me));
        // The tab's info view may exist before it is displayed, so the wait checks both
        // conditions.
        host.runUntil(() -> host.find(R.id.fragment_me_info) != null && host.find(R.id.fragment_me_info).isShown(), 10000);
        host.tap(R.id.fragment_me_info);
        waitFor(UserSpaceActivity.class);
        host.runUntil(() -> host.find(R.id.user_space_edit_btn).isShown(), 10000);
        host.tap(R.id.user_space_edit_btn);
        waitFor(UserInfoActivity.class);
        host.tap(R.id.user_info_zone_rl);
        waitFor(SelectZoneActivity.class);
        host.runUntil(() -> host.find("Kaohsiung") != null, 10000);
        host.tap("Kaohsiung");
        host.tap(app.getString(R.string.save));
        waitFor(UserInfoActivity.class);
        assertEquals(app.getString(R.string.modify_success), toast());
        // The server holds the zone as a number, 5 after this pick, while the screen shows the
        // name.
        assertEquals(5, ann.zone);
        assertEquals("Kaohsiung", ((TextView) host.find(R.id.user_info_zone_tv)).getText().toString());
    }
}
