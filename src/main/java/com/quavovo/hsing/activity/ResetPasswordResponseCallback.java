/*
 * Handles the reply to a password reset check: 409 marks the number unregistered and shows a
 * dialog, 200 marks it registered, shows a success toast and sends a code in mode 1, and any other
 * code shows a failure toast.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.json.JSONObject;

class ResetPasswordResponseCallback implements ResultCallback {
	final FindPasswordActivity2 activity;
	ResetPasswordResponseCallback(FindPasswordActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int status, String content, int requestCode, Object object) {
		// Replies are dropped once the activity is finishing.
		if(activity == null || activity.isFinishing()) {
			return;
		}
		LoadingDialog2.dismiss();
		// Any non-200 status is reported to the user as a network problem.
		if(status == 200){
			try {
				JSONObject obj = new JSONObject(content);
				// A reply without rescode gives no feedback beyond the dismissed dialog.
				if(obj.has("rescode")) {
					int code = obj.getInt("rescode");
					switch (code) {
					case 409:
						activity.isRegistered = false;
						activity.notRegisteredDialog.show();
						break;

					case 200:
						activity.isRegistered = true;
						ToastUtils.show(activity, R.string.reset_password_success);
						activity.mode = 1;
						activity.sendCode();
						break;

					default:
						ToastUtils.show(activity, R.string.reset_password_fail);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.show(activity, R.string.net_is_invalid_tip);
		}
	}
}
