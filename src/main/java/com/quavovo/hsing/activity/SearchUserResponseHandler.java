/*
 * Handles the user search reply for SearchUserActivity2. After hiding the loading dialog it checks
 * the HTTP code and the error field, then parses each element of response_data into a UserInfo. It
 * either fills the adapter or shows the no-search view.
 */
package com.quavovo.hsing.activity;

import android.widget.Toast;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SearchUserResponseHandler implements HttpHelper2.ResultCallback {
    final SearchUserActivity2 activity;

    SearchUserResponseHandler(SearchUserActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int rescode, String response, int op, Object tag) {
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.hide();
        }

        // Non-200 codes and replies that arrive after finishing stop here; the loading dialog is
        // already hidden.
        if (this.activity.isFinishing() || rescode != 200) {
            return;
        }

        com.google.gson.JsonObject res = new com.google.gson.JsonParser().parse(response).getAsJsonObject();
        com.google.gson.JsonObject responseStatus = res.getAsJsonObject("response_status");
        // A non-empty error string is shown as a toast and nothing else changes.
        if (responseStatus.get("error").getAsString() != null && !responseStatus.get("error").getAsString().equals("")) {
            Toast.makeText(this.activity, responseStatus.get("error").getAsString(), Toast.LENGTH_SHORT).show();
            return;
        }

        com.google.gson.JsonArray responseData = res.getAsJsonArray("response_data");
        ArrayList<UserInfo> userInfos = new ArrayList<>();
        int userCount = responseData.size();
        for (int i = 0; i < userCount; i++) {
            // An element that throws JSONException is logged and skipped, and the remaining users
            // are still collected.
            try {
                String userStr = responseData.get(i).toString();
                userInfos.add(UserInfo.parseFromJson(new JSONObject(userStr)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With no users the adapter is not touched, so it keeps whatever it held;
        // SearchUserEditorActionListener empties it before each search.
        if (userInfos.isEmpty()) {
            this.activity.noDataView.showNoSearch();

        } else {
            this.activity.userAdapter.replaceUsers(userInfos);
        }
    }
}
