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
        // Loading stops before the status check, so it also stops for failed or late responses.
        this.activity.loadingView.stopLoading();
        if (this.activity.isFinishing() || rescode != 200) {
            return;
        }

        new com.b.a.k();
        com.b.a.z res = new com.b.a.ab().a(response).l();
        com.b.a.z responseStatus = res.c("response_status");
        // A non-empty error string in response_status is shown as a toast, and the adapter keeps
        // its current data.
        if (responseStatus.a("error").c() != null
                && !responseStatus.a("error").c().equals("")) {
            Toast.makeText(this.activity, responseStatus.a("error").c(), Toast.LENGTH_SHORT).show();
            return;
        }

        com.b.a.t responseData = res.b("response_data");
        ArrayList<UserInfo> userInfos = new ArrayList<>();
        int userCount = responseData.a();
        // Entries that fail JSON parsing are skipped, so fewer users may reach the adapter than
        // response_data holds.
        for (int i = 0; i < userCount; i++) {
            try {
                userInfos.add(UserInfo.parseFromJson(new JSONObject(responseData.a(i).toString())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter is given the list even when it is empty.
        this.activity.friendAdapter.setData(userInfos);
    }
}
