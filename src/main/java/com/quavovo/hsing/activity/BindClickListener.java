/*
 * Checks the bind form when its button is clicked. If the form passes, it stores the formatted
 * mobile number and the hashed password on BindPhoneActivity and then calls checkPhoneNumber.
 */
package com.quavovo.hsing.activity;

import android.text.TextUtils;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;
import com.quavovo.hsing.views.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Bind Button, for a click to submit binding phone */
class BindClickListener implements View.OnClickListener {
    final BindPhoneActivity activity;

    BindClickListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String countryCode = activity.countryCodeView.getText().toString().trim();
        // Checks run in order: empty country zone, then a phone shorter than 6, then a password
        // shorter than 6. Only the first failure is shown.
        if (TextUtils.isEmpty(countryCode)) {
            ToastUtils.show(HSingApplication.getInstance(), R.string.please_select_country_zone);
        } else {
            // These are the trimmed lengths that the activity's phone and password text watchers
            // keep up to date.
            if (activity.phoneLength < 6) {
                ToastUtils.show(activity,R.string.phone_number_format_wrong);
            }else if (activity.passwordLength < 6){
                ToastUtils.show(activity,R.string.password_at_least_6);
            } else {
                String number = activity.phoneEdit.getText().toString().trim();
                String password = activity.passwordEdit.getText().toString().trim();
                // For country code 86 and number 12345678 the stored mobile is +86-12345678.
                activity.mobile = "+" + activity.countryCode + "-" + number;
                String Password = "";
                try {
                    // The trimmed password is URL-encoded as UTF-8 and then hashed with SHA-1
                    // through Encryptor before it is stored.
                    Password = URLEncoder.encode(password,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                activity.password = Encryptor.encrypt(Password, "SHA-1");
                activity.checkPhoneNumber(false);
            }
        }
    }
}
