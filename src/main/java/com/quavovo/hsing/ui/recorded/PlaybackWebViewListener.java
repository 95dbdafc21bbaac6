/*
 * Dialog click handler that opens BaseWebViewActivity on ApiUrls.joinVipUrl, passed in the
 * base_webview_url extra. It then dismisses the activity's vipDialog field rather than the dialog
 * argument, so that field must be set.
 */
package com.quavovo.hsing.ui.recorded;

import android.content.Intent;

import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.ConfirmDialog2;

class PlaybackWebViewListener implements DialogHelper.DialogClickListener {

    final PlaybackActivity activity;

    PlaybackWebViewListener(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        Intent toWebview = new Intent(activity,
                BaseWebViewActivity.class);
        toWebview.putExtra("base_webview_url",
                ApiUrls.joinVipUrl);
        activity.startActivity(toWebview);
        activity.vipDialog.dismiss();
    }
}
