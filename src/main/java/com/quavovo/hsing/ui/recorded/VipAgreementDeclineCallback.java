/*
 * Decline handler of the VIP agreement dialog: it unticks the VIP checkbox, still saves
 * agreementInfo like the accept handler, then closes the dialog.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class VipAgreementDeclineCallback implements DialogHelper.DialogClickListener {

    final KMusicActivity activity;

    VipAgreementDeclineCallback(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        activity.vipCheckBox.setChecked(false);
        activity.agreementPrefs.save(activity.agreementInfo);
        activity.agreementDialog.dismiss();
    }
}
