package com.quavovo.hsing.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

import org.json.JSONObject;

import java.net.URLEncoder;

import standin.server.State;

/** The account screens' ways in: Settings' binding screen, the own profile, a link into the app, Facebook's sign-in. */
abstract class AccountScreens extends AppTest {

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

    /** A link into the app (hsing://tw/...), as a browser or a message hands it to the device. */
    void openLink(String controller, JSONObject property) throws Exception {
        String link = new JSONObject().put("controller", controller).put("property", property).toString();
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("hsing://tw/" + URLEncoder.encode(link, "UTF-8")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A first start, logging in with Facebook from the login screen. */
    MainActivity logInWithFacebook(String id, String name) {
        host.launch();
        waitFor(GuideActivity.class);
        host.tap(R.id.activity_guide_login_btn);
        waitFor(AccountLoginActivity.class);
        host.tap(R.id.fb_btn);
        signInToFacebook(id, name);
        return waitFor(MainActivity.class);
    }

    void signInToFacebook(String id, String name) {
        waitFor(FacebookActivity.class);
        host.type("Facebook id", id);
        host.type("Name", name);
        host.tap("Log in");
    }

    /** As a user goes: log in, the Me tab, the own space, its edit button. */
    UserInfoActivity openProfile(State.Account account) {
        logIn(account, "secret");
        String me = app.getString(R.string.main_tab_me);
        host.runUntil(() -> host.find(me) != null, 10000);
        host.tap(me);
        host.tap(R.id.fragment_me_info);
        waitFor(UserSpaceActivity.class);
        host.runUntil(() -> host.find(R.id.user_space_edit_btn).isShown(), 10000);
        host.tap(R.id.user_space_edit_btn);
        return waitFor(UserInfoActivity.class);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
