package com.quavovo.hsing.activity;

import com.facebook.FacebookActivity;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

/** A9, account binding: the screen from Settings, and the Facebook and phone checks on the way. */
abstract class AccountBindingJob extends AppTest {

    AccountBindingActivity openBinding() {
        String me = app.getString(R.string.main_tab_me);
        host.runUntil(() -> host.find(me) != null, 20000);
        host.tap(me);
        host.runUntil(() -> host.find(R.id.fragment_me_set_ll) != null, 10000);
        host.tap(R.id.fragment_me_set_ll);
        waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_account_binding_layout);
        return waitFor(AccountBindingActivity.class);
    }

    void signInToFacebook(String id, String name) {
        waitFor(FacebookActivity.class);
        host.type("Facebook id", id);
        host.type("Name", name);
        host.tap("Log in");
    }

    void checkPhone(String number) {
        waitFor(AccountKitActivity.class);
        host.type("Country code", "886");
        host.type("Phone number", number);
        host.tap("Confirm");
    }
}
