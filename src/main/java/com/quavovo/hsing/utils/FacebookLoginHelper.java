/*
 * Wraps the Facebook LoginManager for a login that ends with the user's id, name and token. The
 * constructor sets the read permissions, audience and login behavior and creates a
 * FacebookTokenTracker. When the current access token changes, the tracker calls fetchProfile. Its
 * Graph me request is answered by MeRequestCallback, which fills the user fields here and calls
 * the LoginCallback. The callback is read only when the profile arrives, so it must be set by
 * then.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookLoginHelper {
    public interface LoginCallback{
        void onLogin(String fbId, String fbName, String fbToken);
    }
    /**
     * Limits the Graph response to the id and name fields, the two that MeRequestCallback reads.
     */
    private static final String USER_FIELDS = TextUtils.join(",", new String[]{
            "id",
            "name"
    });

    private ArrayList<String> permissions = new ArrayList<String>();
    private LoginManager loginManager;
    private AccessTokenTracker tokenTracker;
    LoginCallback callback;
    JSONObject userJson;
    String userId;
    String userName;
    String userToken;


    public FacebookLoginHelper() {
        permissions.add("public_profile");
        permissions.add("user_friends");
        permissions.add("email");
        // The field is still null here, so this takes the shared LoginManager instance, and the
        // settings below apply to that instance.
        loginManager = getLoginManager();
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        tokenTracker = new FacebookTokenTracker(this);
    }

    final void fetchProfile() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current token, for example after the token changes to none, nothing is requested
        // and no callback fires.
        if (accessToken != null) {
            GraphRequest meRequest = GraphRequest.newMeRequest(accessToken, new MeRequestCallback(this, accessToken));
            Bundle params = new Bundle();
            params.putString("fields", USER_FIELDS);
            meRequest.setParameters(params);
            GraphRequest.executeBatchAsync(meRequest);
        }
    }

    public void login(Activity act) {
        loginManager.logInWithReadPermissions(act, permissions);
    }

    public void login(Fragment f) {
        loginManager.logInWithReadPermissions(f, permissions);
    }

    public void setCallback(LoginCallback callback) {
        // A null argument is ignored, so the callback can't be cleared through this setter.
        if (callback != null) {
            this.callback = callback;
        }
    }

    public AccessTokenTracker getTokenTracker() {
        return tokenTracker;
    }

    LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }
}
