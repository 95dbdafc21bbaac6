/*
 * OpenVipDialog handler for RecordedSongAdapter that reacts to one button only: open_vip_tv opens
 * ApiUrls.joinVipUrl in BaseWebViewActivity and dismisses the dialog.
 */
package com.quavovo.hsing.ui.recorded;

import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.OpenVipDialog;

class VipOnlyOptionListener implements OpenVipDialog.OnActionClickListener {
    final RecordedSongAdapter clickListener;

    VipOnlyOptionListener(RecordedSongAdapter clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAction(OpenVipDialog openVipDialog, int i) {
        Intent intent;
        switch (i) {

            // Any other button id is ignored, and the dialog stays open.
            case R.id.open_vip_tv://open vip
                intent = new Intent(clickListener.activity, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiUrls.joinVipUrl);
                clickListener.activity.startActivity(intent);
                openVipDialog.dismiss();
                break;
        }
    }
}
