/*
 * Accept handler of the VIP agreement dialog. It ticks the VIP checkbox, opens the membership page
 * in BaseWebViewActivity, saves agreementInfo through agreementPrefs and closes the dialog.
 */
package com.quavovo.hsing.ui.recorded;

import android.content.Intent;

import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.ConfirmDialog2;

class VipAgreementAcceptCallback implements DialogHelper.DialogClickListener {

    final KMusicActivity activity;

    VipAgreementAcceptCallback(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        // 用户确认
        activity.vipCheckBox.setChecked(true);
        Intent intent =new Intent(activity, BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", ApiUrls.joinVipUrl);
        activity.startActivity(intent);
        // The decline handler runs the same save, so the agreement record is written whichever
        // button is pressed.
        activity.agreementPrefs.save(activity.agreementInfo);
        activity.agreementDialog.dismiss();
    }
}
