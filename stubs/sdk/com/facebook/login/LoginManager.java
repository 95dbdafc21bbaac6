/*
 * Stand-in for the Facebook SDK 4.x login. It opens the stand-in sign-in screen
 * (com.facebook.FacebookActivity) for request code 64206; when that screen is confirmed, the
 * identity it gives becomes the current access token (token "fb-<id>:<name>"), whichever
 * CallbackManager receives the result.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
        CallbackManagerImpl.registerStaticCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            AccessToken.setCurrentAccessToken(new AccessToken(
                                    data.getStringExtra(FacebookActivity.EXTRA_ID),
                                    data.getStringExtra(FacebookActivity.EXTRA_NAME)));
                        }
                    }
                });
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The stand-in posts nothing, so the audience changes nothing. */
    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    /** There is only the stand-in's own screen to use. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(FacebookActivity.loginIntent(activity),
                CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(FacebookActivity.loginIntent(fragment.getActivity()),
                CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
