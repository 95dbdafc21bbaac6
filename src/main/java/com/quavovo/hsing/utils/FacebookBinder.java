/*
 * Sends the Facebook bind request for a user through one lazily created shared instance. The reply
 * goes to a BindResponseHandler, which reports to the caller's callback.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.utils.http.HttpHelper2;

public class FacebookBinder{

    public interface BindCallback{
        void onResult(boolean success);
    }

    private static volatile FacebookBinder instance;

    protected FacebookBinder(){}

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance.
     */
    public static FacebookBinder getInstance(){
        if(instance == null){
            synchronized (FacebookBinder.class){
                if(instance == null){
                    instance = new FacebookBinder();
                }
            }
        }
        return instance;
    }

    public void bindFacebook(final Activity act, int uid, String token, String fbId, String fbToken, final String bindId, final BindCallback callback){
        RequestParams params = new RequestParams();
        // Each value is turned into text with "" +, so a null token or id is sent as "null".
        params.put("uid", ""+ uid);
        params.put("token", "" + token);
        params.put("fb_id", "" + fbId);
        params.put("fb_token", "" + fbToken);

        HttpHelper2.requestAsync(ApiUrls.bindFacebookUrl, HttpHelper2.HttpMethod.POST, params, null, 0, 0, null, new BindResponseHandler(this, act, bindId, callback));
    }
}
