/*
 * Fetches the experience rule data. It shows a loading dialog when the request starts, then either
 * hands the body to the activity or shows a network toast on failure.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import org.apache.http.Header;

class ExpGainRuleResponseHandler extends ResponseHandler {
	final ExpGainRuleActivity activity;
	ExpGainRuleResponseHandler(ExpGainRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		super.onStart();
		LoadingDialog2.show(activity, R.string.loading);
	}

	@Override
	public void onSuccessResult(int code, Header[] header, byte[] body) {
		// The dialog is dismissed on both outcomes, so the loading indicator is cleared whether
		// the request succeeds or fails.
		LoadingDialog2.dismiss();
		// The whole body goes over as text, and parsing is left to loadTasks.
		String jsonStr = new String(body);
		activity.loadTasks(jsonStr);
	}

	@Override
	public void onFailureResult(int code, Header[] header, byte[] body,
			Throwable th) {
		LoadingDialog2.dismiss();
		ToastUtils.show(activity, R.string.net_is_invalid_tip);
	}
}
