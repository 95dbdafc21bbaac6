/*
 * Forwards every change of the current Facebook access token to its FacebookLoginHelper, which
 * then tries to fetch the profile.
 */
package com.quavovo.hsing.utils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

/*package*/ class FacebookTokenTracker extends AccessTokenTracker {
    final FacebookLoginHelper owner;

    FacebookTokenTracker(FacebookLoginHelper owner){
        this.owner = owner;
    }

    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        owner.fetchProfile();
    }
}
