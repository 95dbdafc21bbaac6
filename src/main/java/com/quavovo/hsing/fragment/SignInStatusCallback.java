/*
 * Handles the reply to MeFragment.loadSignInStatus and sets the check-in button to match. The
 * button is enabled with the go_to_sign text when the user has not signed in yet, and disabled
 * with the finished text otherwise. Other HTTP codes, non-zero status codes and JSON errors leave
 * the button unchanged.
 */
package com.quavovo.hsing.fragment;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.json.JSONException;
import org.json.JSONObject;

class SignInStatusCallback implements HttpHelper2.ResultCallback {
    final MeFragment owner;

    SignInStatusCallback(MeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int code, String data, int icount, Object extra) {
        if (this.owner.getActivity() == null || this.owner.getActivity().isFinishing()) {
            return;
        }

        if (code == 200) {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
                int statusCode = JsonResponseUtils.getStatusCode(json);
                // Success here means a status code of 0 read through JsonResponseUtils, not the
                // isSuccess check that the admire and gift-rank callbacks use.
                if (statusCode == 0) {
                    JSONObject datas = JsonResponseUtils.getResponseObject(json);
                    if (datas != null) {
                        int ret = datas.getInt("hasSign");
                        // Only 0 counts as not signed in, and any other value, such as 1, disables
                        // the button. A missing hasSign key makes getInt throw JSONException,
                        // which is caught below.
                        if (ret == 0) {
                            this.owner.checkinButton.setEnabled(true);
                            this.owner.checkinButton.setText(R.string.go_to_sign);
                        } else {
                            this.owner.checkinButton.setEnabled(false);
                            this.owner.checkinButton.setText(R.string.go_to_sign_finished);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
