/*
 * Handles an OpenVipDialog in SongActivity where only the join-VIP button acts: it opens
 * BaseWebViewActivity on the VIP URL and dismisses the dialog.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.OpenVipDialog;

class OpenVipListener implements OpenVipDialog.OnActionClickListener {
    final SongActivity activity;

    OpenVipListener(SongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(OpenVipDialog d, int buttonId) {
        switch (buttonId) {
            case R.id.open_vip_tv:
                Intent i = new Intent(activity, BaseWebViewActivity.class);
                i.putExtra("base_webview_url", ApiUrls.joinVipUrl);
                activity.startActivity(i);
                d.dismiss();
                break;

            // Every other button id lands here and leaves the dialog open.
            default:
                break;
        }

    }
}
