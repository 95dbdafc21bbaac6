/*
 * Handles the buttons of the chorus pay-option OpenVipDialog, which RecordedSongAdapter2 opens for
 * songs with pay type 1. It checks the ticket count or balance of the UserInfo captured when this
 * listener was made. It then shows a purchase confirm dialog or a shortfall dialog, or opens the
 * membership web page. The dialogs it creates are stored on the adapter and shared with
 * SongPayOptionListener, so whichever listener creates one first fixes that dialog's song and
 * position for both. Each handled button dismisses the option dialog; any other id leaves it open.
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

class ChorusPayOptionListener implements OpenVipDialog.OnActionClickListener {
    final RecordedSongAdapter2 adapter;
    final UserInfo userInfo;
    final Song song;
    final int position;

    ChorusPayOptionListener(RecordedSongAdapter2 adapter, UserInfo userInfo, Song song, int position) {
        this.adapter = adapter;
        this.userInfo = userInfo;
        this.song = song;
        this.position = position;
    }

    @Override
    public void onAction(OpenVipDialog openVipDialog, int i) {
        Intent intent;
        switch (i) {

            case R.id.buy_with_ticket_tv://buy with point
                // A ticket count of 1 or more is enough. At 0, the buy-ticket dialog is shown
                // instead.
                if(userInfo.mMusicTicketNum >= 1) {
                    if (adapter.ticketBuyDialog == null) {
                        adapter.ticketBuyDialog = DialogFactory.createBuyAccompanyDialog(adapter.activity,
                                song.getPay_value(), song.getPay_type(),
                                song.getMusicId(), position,adapter.sourceId);
                    }
                    adapter.ticketBuyDialog.show();
                } else {
                    if(adapter.noTicketDialog == null) {
                        adapter.noTicketDialog = DialogFactory.createBuyTicketDialog(adapter.activity);
                    }
                    adapter.noTicketDialog.show();
                }
                openVipDialog.dismiss();
                break;

            case R.id.buy_accompany_tv://purchase accompany
                // The balance must be strictly greater than the price. A balance of 30 against a
                // pay value of 30 gets the buy-coin dialog, not the purchase one.
                if(userInfo.balance > song.getPay_value()) {
                    if (adapter.accompanyBuyDialog == null) {
                        adapter.accompanyBuyDialog = DialogFactory.createBuyAccompanyDialog(adapter.activity,
                                song.getPay_value(), song.getPay_type(),
                                song.getMusicId(), position,adapter.sourceId);
                    }
                    adapter.accompanyBuyDialog.show();
                } else {
                    if (adapter.coinShortDialog == null) {
                        adapter.coinShortDialog = DialogFactory.createBuyCoinDialog(adapter.activity);
                    }
                    adapter.coinShortDialog.show();
                }
                openVipDialog.dismiss();
                break;

            case R.id.open_vip_tv://open vip
                // Opens the membership page in the in-app web view, passing the address through
                // the base_webview_url extra.
                intent = new Intent(adapter.activity, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiUrls.memberUrl);
                adapter.activity.startActivity(intent);
                openVipDialog.dismiss();
                break;
        }
    }
}
