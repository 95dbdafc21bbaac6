/*
 * On click, asks the user to pick a country zone when the code text is empty. Otherwise it calls
 * the activity's doLogin.
 */
package com.quavovo.hsing.activity;

import android.text.TextUtils;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.views.ToastUtils;

class CountryZoneClickListener implements View.OnClickListener {

    final AccountLoginActivity activity;

    CountryZoneClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Trimming makes a code made only of spaces count as missing.
        if (TextUtils.isEmpty(activity.countryCodeText.getText().toString().trim())) {
            ToastUtils.show(HSingApplication.getInstance(), R.string.please_select_country_zone);
        } else {
            activity.doLogin();
        }
    }
}
