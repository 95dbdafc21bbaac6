/*
 * Handles the check-in HTTP response for MeFragment. It ignores results once the activity is gone,
 * dismisses the sign-in dialog, and parses the JSON body only on status 200. An already-signed-in
 * error and a successful reward both disable the check-in button, and a reward also shows the
 * beans gained and adds them to the cached current user's coin.
 */
package com.quavovo.hsing.fragment;

import com.km.kmusic.R;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SignInCallback implements HttpHelper2.ResultCallback {
    final MeFragment fragment;

    SignInCallback(MeFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    public void onResult(int i, String str, int i2, Object obj) {
        if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            this.fragment.signInDialog.dismiss();
            if (i == 200) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    // A non-empty error message means failure; only code 10007 changes the UI,
                    // other errors are dropped without any message.
                    if (!JsonResponseUtils.getErrorMessage(jSONObject).equals("")) {
                        // 10007: already signed in today
                        if (JsonResponseUtils.getStatusCode(jSONObject) == 10007) {
                            ToastUtils.show(this.fragment.getActivity(), JsonResponseUtils.getErrorMessage(jSONObject));
                            this.fragment.checkinButton.setEnabled(false);
                            this.fragment.checkinButton.setText(R.string.go_to_sign_finished);
                        }
                    } else {
                        JSONObject data = JsonResponseUtils.getResponseObject(jSONObject);
                        if (data != null) {
                            int i3 = data.getInt("process");
                            int i4 = data.getInt("beans");
                            // process fills the checkin_days text and beans the "+ " line; e.g.
                            // beans 5 with coin 40 shows "+ 5" and leaves coin at 45.
                            this.fragment.loader.show("+ " + i4, String.format(this.fragment.getString(R.string.checkin_days), new Object[]{Integer.valueOf(i3)}));
                            this.fragment.checkinButton.setEnabled(false);
                            this.fragment.checkinButton.setText(R.string.go_to_sign_finished);
                            UserInfo currentUser = UserInfoManager.getInstance().getCurrentUser();
                            currentUser.coin += i4;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body only logs a stack trace; the dialog is already dismissed by
                    // then.
                    e.printStackTrace();
                }
            }
        }
    }
}
