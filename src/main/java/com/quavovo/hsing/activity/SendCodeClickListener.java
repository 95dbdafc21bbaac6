/*
 * Checks the phone input and country zone, builds the full mobile string and, when online, starts
 * a phone number check behind a loading dialog.
 */
package com.quavovo.hsing.activity;

import android.text.TextUtils;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

class SendCodeClickListener implements View.OnClickListener {
	final BindPhoneActivity activity;
	SendCodeClickListener(BindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// phoneLength is kept by the activity. Fewer than 6 characters is rejected as a wrong
		// format before anything else is checked.
		if(activity.phoneLength < 6) {
			ToastUtils.show(activity, R.string.phone_number_format_wrong);
		} else if(TextUtils.isEmpty(activity.countryCodeView.getText().toString().trim())){
			// The toast uses the application context rather than the activity.
			ToastUtils.show(HSingApplication.getInstance(), R.string.please_select_country_zone);
		}else {
			String phone = activity.phoneEdit.getText().toString().trim();
			// With countryCode 44 and phone 7700900 this gives +44-7700900.
			activity.mobile = "+"+activity.countryCode+"-"+phone;
			// Without a network only a toast is shown. mobile stays set, but no check starts.
			if (NetworkUtils.isNetworkConnected()) {
				LoadingDialog2.show(activity, activity.getString(R.string.check_phone_number), true);
				activity.checkPhoneNumber(true);
			}else {
				ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
			}
		}
	}
}
