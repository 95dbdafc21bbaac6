/*
 * Turns the GetMyselfInfo reply into a UserInfo. Only an HTTP 200 whose JSON passes
 * JsonResponseUtils.isSuccess is parsed and stored through the manager. The listener is called
 * once per reply either way.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of GetMyselfInfo: the user is saved, then handed to the listener, which gets null when the
 * request or the reply failed.
 */
class MyselfInfoHandler implements HttpHelper2.ResultCallback {
    final UserInfoManager manager;
    final UserInfoManager.UserInfoListener listener;

    MyselfInfoHandler(UserInfoManager manager, UserInfoManager.UserInfoListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResult(int status, String result, int resultCode, Object tag) {
        UserInfo user = null;
        if (status == 200) {
            try {
                JSONObject json = new JSONObject(result);
                if (JsonResponseUtils.isSuccess(json)) {
                    user = UserInfo.parseFromJson(json.getJSONObject("response_data"));
                    // The user is stored before the listener callback below runs.
                    manager.saveUserInfo(user);
                }
            } catch (JSONException e) {
                // A missing response_data makes getJSONObject throw JSONException, so it lands
                // here too: user stays null and the listener still runs.
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onUserInfoLoaded(user);
        }
    }
}
