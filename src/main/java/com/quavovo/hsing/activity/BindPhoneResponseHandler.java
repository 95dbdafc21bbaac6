/*
 * Turns the server reply to a phone binding request into stored state, a dialog or a toast, keyed
 * on its rescode. On success it saves the number, sets RESULT_OK and closes the activity.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class BindPhoneResponseHandler extends ResponseHandler {
	final BindPhoneActivity2 activity;
	BindPhoneResponseHandler(BindPhoneActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		super.onRequestStart();
	}

	@Override
	public void onSuccessResult(int statusCode, Header[] headers, byte[] body) {
		// Replies that arrive after the activity starts finishing are dropped, so no UI work
		// reaches a closing screen.
		if(activity == null || activity.isFinishing()) {
			return;
		}
		// The body is decoded with the platform default charset.
		String json = new String(body);
		LoadingDialog2.dismiss();
		try {
			JSONObject obj = new JSONObject(json);
			// A reply without rescode ends silently once the dialog has been dismissed.
			if(obj.has("rescode")) {
				int code = obj.getInt("rescode");
				switch (code) {
				case 200:
					// Saved as plus, country code, dash, number: countryCode 44 and phoneNum
					// 7700900 give +44-7700900.
					AppPrefs.getInstance().setBindMobile("+"+activity.countryCode+"-"+activity.phoneNum);
					ToastUtils.show(activity, R.string.bind_success);
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					break;

				case 405:
					activity.limitDialog.show();
					break;

				case 403:
					activity.boundDialog.show();
					break;

				// Other codes show code:message. A missing message throws, which is caught below,
				// so no toast appears.
				default:
					ToastUtils.show(activity, code
							+ ":" + obj.getString("message"));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailureResult(int statusCode, Header[] headers, byte[] body,
			Throwable error) {
		if(activity == null || activity.isFinishing()) {
			return;
		}
		LoadingDialog2.dismiss();
		ToastUtils.show(activity, R.string.net_is_invalid_tip);
	}


}
