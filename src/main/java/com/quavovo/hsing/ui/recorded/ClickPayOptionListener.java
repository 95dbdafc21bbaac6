/*
 * Handles the buttons of an OpenVipDialog for RecordedSongAdapter, reading and filling that
 * adapter's activity, mode and four dialog fields. Ticket and accompany purchases both build their
 * confirm dialog with DialogFactory.createBuyAccompanyDialog. The inputs are the song's pay value,
 * pay type and music id, plus the row position and the adapter's mode. When tickets or balance
 * fall short, a buy-ticket or buy-coin dialog is shown instead. Each dialog is created only while
 * its field is null, so later clicks reuse it with the song and position it was first built with.
 */
package com.quavovo.hsing.ui.recorded;

import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.DialogFactory;
import com.quavovo.hsing.views.OpenVipDialog;

class ClickPayOptionListener implements OpenVipDialog.OnActionClickListener {
    final RecordedSongAdapter clickListener;
    final UserInfo userInfo;
    final Song song;
    final int position;

    ClickPayOptionListener(RecordedSongAdapter clickListener, UserInfo userInfo, Song song, int position) {
        this.clickListener = clickListener;
        this.userInfo = userInfo;
        this.song = song;
        this.position = position;
    }

    @Override
    public void onAction(OpenVipDialog openVipDialog, int i) {
        Intent intent;
        switch (i) {

            case R.id.buy_with_ticket_tv://buy with point
                // One ticket is enough. A count of 0 shows tipDialog, built by
                // createBuyTicketDialog.
                if(userInfo.mMusicTicketNum >= 1) {
                    if (clickListener.confirmDialog == null) {
                        clickListener.confirmDialog = DialogFactory.createBuyAccompanyDialog(clickListener.activity,
                                song.getPay_value(), song.getPay_type(),
                                song.getMusicId(), position, clickListener.mode);
                    }
                    clickListener.confirmDialog.show();
                } else {
                    if(clickListener.tipDialog == null) {
                        clickListener.tipDialog = DialogFactory.createBuyTicketDialog(clickListener.activity);
                    }
                    clickListener.tipDialog.show();
                }
                openVipDialog.dismiss();
                break;

            case R.id.buy_accompany_tv://purchase accompany
                // The balance must exceed the pay value. Equal amounts, such as 20 and 20, fall
                // through to the buy-coin dialog held in loadingDialog.
                if(userInfo.balance > song.getPay_value()) {
                    if (clickListener.downloadDialog == null) {
                        clickListener.downloadDialog = DialogFactory.createBuyAccompanyDialog(clickListener.activity,
                                song.getPay_value(), song.getPay_type(),
                                song.getMusicId(), position, clickListener.mode);
                    }
                    clickListener.downloadDialog.show();
                } else {
                    if (clickListener.loadingDialog == null) {
                        clickListener.loadingDialog = DialogFactory.createBuyCoinDialog(clickListener.activity);
                    }
                    clickListener.loadingDialog.show();
                }
                openVipDialog.dismiss();
                break;

            case R.id.open_vip_tv://open vip
                // VIP sign-up uses ApiUrls.joinVipUrl, handed to the web view as base_webview_url.
                intent = new Intent(clickListener.activity, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiUrls.joinVipUrl);
                clickListener.activity.startActivity(intent);
                // Each handled id dismisses the option dialog after showing the next step. Other
                // ids do nothing.
                openVipDialog.dismiss();
                break;
        }
    }
}
