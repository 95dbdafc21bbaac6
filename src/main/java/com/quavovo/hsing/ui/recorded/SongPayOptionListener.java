/*
 * Handles the buttons of the song pay-option OpenVipDialog. RecordedSongAdapter2 opens it for
 * pay-type-2 songs when coins do not cover the price. Ticket and accompany purchases build their
 * confirm dialog with DialogFactory.createBuyAccompanyDialog. The inputs are the song's pay value,
 * pay type and music id, plus the row position and the adapter's sourceId. A shortfall shows a
 * buy-ticket or buy-coin dialog instead. These dialogs live in adapter fields shared with
 * ChorusPayOptionListener and are made only while still null, so the first creator fixes their
 * song and position.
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

class SongPayOptionListener implements OpenVipDialog.OnActionClickListener {
    final RecordedSongAdapter2 adapter;
    final UserInfo userInfo;
    final Song song;
    final int position;

    SongPayOptionListener(RecordedSongAdapter2 adapter, UserInfo userInfo, Song song, int position) {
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
                // One ticket is enough. With none, noTicketDialog is shown.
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
                // The balance must be strictly larger. A balance of 15 against a pay value of 15
                // shows coinShortDialog.
                if(userInfo.balance > song.getPay_value()) {
                    if (adapter.accompanyBuyDialog == null) {
                        adapter.accompanyBuyDialog = DialogFactory.createBuyAccompanyDialog(adapter.activity,
                                song.getPay_value(), song.getPay_type(),
                                song.getMusicId(), position, adapter.sourceId);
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
                // The membership page opens from ApiUrls.memberUrl in the in-app web view.
                intent = new Intent(adapter.activity, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiUrls.memberUrl);
                adapter.activity.startActivity(intent);
                // Each handled id dismisses the option dialog. Other ids leave it open.
                openVipDialog.dismiss();
                break;
        }
    }
}
