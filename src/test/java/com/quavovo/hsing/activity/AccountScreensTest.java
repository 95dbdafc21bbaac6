package com.quavovo.hsing.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

/** Steps of the account screens (phone check, register, profile form) as a user takes them, for the tests that pass through them. */
abstract class AccountScreensTest extends AppTest {

    /** Taps the view showing this text once it is on screen (lists and dialogs lay out a turn later). */
    void tapShown(String text) {
        host.runUntil(() -> host.find(text) != null, 10000);
        host.tap(text);
    }

    /** The phone check of the guide's register button or the login screen's links. */
    void checkPhone(String phone) {
        waitFor(AccountKitActivity.class);
        host.type("Country code", "886");
        host.type("Phone number", phone);
        host.tap("Confirm");
    }

    /** Guide, phone check and password: the register call goes out. */
    void register(String phone, String password) {
        host.launch();
        waitFor(GuideActivity.class);
        host.tap(R.id.activity_guide_register_btn);
        checkPhone(phone);
        waitFor(RegisterActivity2.class);
        host.type(R.id.activity_register2_et, password);
        host.tap(R.id.activity_register2_finish);
    }

    /** Fills the profile form as a user does (portrait from the album, nick, sex, zone, birthday) and sends it. */
    void fillProfile() {
        waitFor(SetBriefInfoActivity2.class);
        host.tap(R.id.profile_avatar_riv);
        tapShown(app.getString(R.string.select_from_album));
        host.runUntil(() -> ((ImageView) host.find(R.id.profile_avatar_riv)).getDrawable() != null, 10000);
        host.type(R.id.profile_nick_et, "Ann");
        host.tap(R.id.profile_sex_woman_rb);
        host.tap(R.id.profile_zone_rlayout);
        waitFor(SelectZoneActivity2.class);
        tapShown("Taipei");
        waitFor(SetBriefInfoActivity2.class);
        host.tap(R.id.profile_birthday_rlayout);
        tapShown("OK");
        host.runUntil(() -> ((TextView) host.find(R.id.profile_birthday_tv)).length() > 0, 10000);
        host.tap(R.id.profile_done_tv);
    }
}
