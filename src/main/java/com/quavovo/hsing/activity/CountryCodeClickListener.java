/*
 * Opens the country zone picker CountryCodeAct for a result. The choice comes back to
 * BindPhoneActivity's onActivityResult under request code 2.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.mvp.CountryCodeAct;

class CountryCodeClickListener
        implements View.OnClickListener {
    final BindPhoneActivity activity;

    CountryCodeClickListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CountryCodeAct.class);
        activity.startActivityForResult(intent, 2);
    }
}
