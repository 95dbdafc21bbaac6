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
        // The dialog is hidden first, so it closes even when the result is then dropped.
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.hide();
        }

        if (this.activity.isFinishing() || rescode != 200) {
            return;
        }

        com.b.a.z res = new com.b.a.ab().a(response).l();
        com.b.a.z responseStatus = res.c("response_status");
        // A non-empty error string in response_status is shown as a toast, and the adapter is left
        // as it is.
        if (responseStatus.a("error").c() != null && !responseStatus.a("error").c().equals("")) {
            Toast.makeText(this.activity, responseStatus.a("error").c(), Toast.LENGTH_SHORT).show();
            return;
        }

        com.b.a.t responseData = res.b("response_data");
        ArrayList<UserInfo> userInfos = new ArrayList<>();
        int userCount = responseData.a();
        // Entries that fail JSON parsing are skipped.
        for (int i = 0; i < userCount; i++) {
            try {
                String userStr = responseData.a(i).toString();
                userInfos.add(UserInfo.parseFromJson(new JSONObject(userStr)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When no user was parsed, the adapter is not updated. It keeps the empty list set by
        // SearchUserEditorActionListener when the search started.
        if (userInfos.isEmpty()) {
            this.activity.noDataView.showNoSearch();

        } else {
            this.activity.userAdapter.setData(userInfos);
        }
    }
}
