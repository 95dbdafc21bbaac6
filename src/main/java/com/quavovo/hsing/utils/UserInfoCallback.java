/*
 * Parses a user-info response, saves the user and stores a music amount clamped at zero, then
 * hands the result, or null, to an optional UserInfoListener.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager.UserInfoListener;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoCallback implements ResultCallback {

    /**
     * May be null; when it is, the response is still parsed and saved, but no one is notified.
     */
    final UserInfoListener callback;

    UserInfoCallback(UserInfoManager outerManager, UserInfoListener callback) {
        super();
        this.outerManager = outerManager;
        this.callback = callback;
    }

    @Override
    public void onResult(int returnCode, String response, int flag,
            Object extra) {
        UserInfo info = null;
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONObject respStatus = jsonObj.getJSONObject("response_status");
            // Success requires both HTTP 200 and the absence of a code key in response_status. Any
            // other reply leaves info null.
            if (returnCode == 200 && !respStatus.has("code")) {
                JSONObject data = jsonObj.getJSONObject("response_data");
                info = UserInfo.parseFromJson(data);
                UserInfoManager.getInstance().saveUserInfo(info);
                // A negative amount is stored as 0; for example, -3 becomes 0, while 5 is stored
                // as 5.
                if(info.musicAmount < 0){
                    AppPrefs.getInstance().setMusicAmount(0);
                }else{
                    AppPrefs.getInstance().setMusicAmount(info.musicAmount);
                }
  
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A non-200 reply, an error code or unparsable JSON all reach the listener as null.
        if (callback != null) {
            callback.onUserInfoLoaded(info);
        }
    }

    final UserInfoManager outerManager;
}
