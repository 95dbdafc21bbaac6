/*
 * Action handler for the VIP-only dialog shown by RecordedSongAdapter3.showVipOnlyDialog. Only the
 * open-VIP button is handled: it opens the membership page in BaseWebViewActivity and closes the
 * dialog.
 */
package com.quavovo.hsing.ui.recorded;

import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.OpenVipDialog;

class OpenVipCallback implements OpenVipDialog.OnActionClickListener {

    final RecordedSongAdapter3 adapter;

    OpenVipCallback(RecordedSongAdapter3 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAction(OpenVipDialog dialog, int resId) {
        switch (resId){
            case R.id.open_vip_tv:
                Intent intent =new Intent(adapter.activity, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiUrls.joinVipUrl);
                adapter.activity.startActivity(intent);
                dialog.dismiss();
                break;
            // Any other button id does nothing and leaves the dialog open.
            default:
                break;
        }
    }
}
