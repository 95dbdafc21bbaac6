package com.quavovo.hsing.activity;

import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.SessionUtil;

/**
 * Turns a completed Facebook login into an app login.
 */
class FacebookLoginResultCallback implements FacebookLoginHelper.LoginCallback {
    final AccountLoginClickListener activity;

    FacebookLoginResultCallback(AccountLoginClickListener activity) {
        this.activity = activity;
    }

    @Override
    public void onLogin(String id, String name, String token) {
        // Skipped if the hosting activity is finishing; the name argument is not used.
        if (!activity.activity.isFinishing()) {
            SessionUtil.doLogin(activity.activity, activity.activity, 3, id, token);
        }
    }
}
