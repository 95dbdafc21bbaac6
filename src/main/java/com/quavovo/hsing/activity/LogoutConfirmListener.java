/*
 * Confirms logout from SettingActivity: closes the dialog, shows a logging-out progress dialog and
 * starts SessionUtil's background logout; this listener does not dismiss the progress dialog
 * itself.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.SessionUtil;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

/**
 * Logout dialog listener.
 */
class LogoutConfirmListener implements DialogHelper.DialogClickListener {
    final SettingActivity activity;

    LogoutConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 d, int which) {
        d.cancel();
        LoadingDialog2.show(activity, R.string.logouting);
        SessionUtil.logoutInBackground();
    }
}
