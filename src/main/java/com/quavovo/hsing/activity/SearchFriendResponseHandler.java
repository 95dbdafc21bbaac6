/*
 * Parses the friend search reply and replaces the activity's adapter contents with the users
 * found. The envelope is read with Gson, and each user element is turned back into a string and
 * parsed with org.json by UserInfo.parseFromJson.
 */
package com.quavovo.hsing.activity;

import android.widget.Toast;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SearchFriendResponseHandler implements HttpHelper2.ResultCallback {
    final SearchFriendActivity activity;

    SearchFriendResponseHandler(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int rescode, String response, int op, Object tag) {
        // The loading view is hidden before any check, so it also goes away on failure and after
        // finishing.
        this.activity.loadingView.hide();
        if (this.activity.isFinishing() || rescode != 200) {
            return;
        }

        new com.google.gson.Gson();
        com.google.gson.JsonObject res = new com.google.gson.JsonParser().parse(response).getAsJsonObject();
        com.google.gson.JsonObject responseStatus = res.getAsJsonObject("response_status");
        // A non-empty error string in response_status is shown as a toast, and the list is left
        // unchanged.
        if (responseStatus.get("error").getAsString() != null
                && !responseStatus.get("error").getAsString().equals("")) {
            Toast.makeText(this.activity, responseStatus.get("error").getAsString(), Toast.LENGTH_SHORT).show();
            return;
        }

        com.google.gson.JsonArray responseData = res.getAsJsonArray("response_data");
        ArrayList<UserInfo> userInfos = new ArrayList<>();
        int userCount = responseData.size();
        for (int i = 0; i < userCount; i++) {
            // An element that fails to parse is logged and skipped; the rest still reach the
            // adapter, and an empty response_data clears the list.
            try {
                userInfos.add(UserInfo.parseFromJson(new JSONObject(responseData.get(i).toString())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.activity.friendAdapter.replaceUsers(userInfos);
    }
}
