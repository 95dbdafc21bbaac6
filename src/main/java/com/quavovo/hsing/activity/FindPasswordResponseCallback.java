/*
 * Handles the reply to a password recovery check. Rescodes 401 to 404 are shown as code:message
 * toasts, and any other code switches the activity to mode 1 and sends a code.
 */
package com.quavovo.hsing.activity;

import android.widget.Toast;

import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;
import com.quavovo.hsing.views.LoadingDialog2;

import org.json.JSONException;
import org.json.JSONObject;

class FindPasswordResponseCallback implements ResultCallback {
	final FindPasswordActivity2 activity;
	FindPasswordResponseCallback(FindPasswordActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int status, String content, int requestCode, Object object) {
		// Replies that reach a finishing activity are dropped before the loading dialog is
		// touched.
		if(activity == null || activity.isFinishing()) {
			return;
		}
		LoadingDialog2.dismiss();
		// A non-200 status ends silently once the dialog has been dismissed.
		if(status == 200){
			try {
				JSONObject obj = new JSONObject(content);
				// getInt throws when rescode is absent, and the catch below swallows it, so such a
				// reply also does nothing.
				int code = obj.getInt("rescode");
				switch (code) {
					case 401: case 402:
					case 403: case 404:
						Toast.makeText(activity, code
								+ ":" + obj.getString("message"), Toast.LENGTH_SHORT).show();
						break;

					default:
						activity.mode = 1;
						activity.sendCode();
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
