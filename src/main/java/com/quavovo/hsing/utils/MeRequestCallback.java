/*
 * Receives the Graph me response and copies the id and name, plus the token string of the access
 * token the request was made with, into its FacebookLoginHelper. It then calls the helper's login
 * callback. Missing fields become empty strings. A null response object is stored as is, leaves
 * the id, name and token unchanged, and calls nothing.
 */
package com.quavovo.hsing.utils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/*package*/ class MeRequestCallback implements GraphRequest.GraphJSONObjectCallback {
    final FacebookLoginHelper owner;
    final AccessToken token;

    MeRequestCallback(FacebookLoginHelper owner, AccessToken accessToken){
        this.owner = owner;
        this.token = accessToken;
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
        owner.userJson = jsonObject;
        if(owner.userJson != null){
            owner.userId = owner.userJson.optString("id");
            owner.userName = owner.userJson.optString("name");
            owner.userToken = token.getToken();

            if(owner.callback != null){
                owner.callback.onLogin(owner.userId, owner.userName, owner.userToken);
            }
        }
    }
}
