/*
 * Confirms a cache clear in SettingActivity: closes the dialog, shows a clearing progress dialog,
 * then asks WorksCache to clear its cache.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.WorksCache;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class ClearCacheConfirmListener implements DialogHelper.DialogClickListener {
    final SettingActivity activity;

    ClearCacheConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 d, int which) {
        // The confirmation is cancelled before the progress dialog appears, so the two are not on
        // screen together.
        d.cancel();
        LoadingDialog2.show(activity, R.string.clearing);
        WorksCache.getInstance().clearCache();
    }
}
