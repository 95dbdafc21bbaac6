/*
 * Handles the buttons of the VIP purchase dialog shown by RecordedSongAdapter3.showVipPayDialog:
 * open the membership page, buy the accompaniment with balance, or buy it with a ticket. Purchase
 * and notice dialogs it builds are stored in the adapter's fields, so the adapter's release() can
 * dismiss them. The user, song and position are captured when the VIP dialog opens, so the balance
 * and ticket checks use that snapshot rather than fresh account data.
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

class VipDialogCallback implements OpenVipDialog.OnActionClickListener {

    final RecordedSongAdapter3 adapter;
    final UserInfo userInfo;
    final Song song;
    final int position;

    VipDialogCallback(RecordedSongAdapter3 adapter, UserInfo userInfo, Song song, int position) {
        this.adapter = adapter;
        this.userInfo = userInfo;
        this.song = song;
        this.position = position;
    }

    @Override
    public void onAction(OpenVipDialog dialog, int resId) {
        switch (resId) {
            case R.id.open_vip_tv: {
                Intent intent =new Intent(adapter.activity, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiUrls.joinVipUrl);
                adapter.activity.startActivity(intent);
                dialog.dismiss();
                break;
            }
            case R.id.buy_accompany_tv: {
                // Balance must be strictly greater than the price; e.g. balance 5 with price 5
                // shows the top-up dialog instead.
                if(userInfo.balance > song.getPay_value()) {
                    // An earlier purchase dialog is closed before its field is replaced, so the
                    // old one is not left showing.
                    if(adapter.buyAccompanyDialog != null) {
                        adapter.buyAccompanyDialog.dismiss();
                    }
                    adapter.buyAccompanyDialog = DialogFactory.createBuyAccompanyDialog(adapter.activity, song.getPay_value(), song.getPay_type(), song.getMusicId(), position, adapter.listId);
                    adapter.buyAccompanyDialog.show();
                } else {
                    // The top-up dialog is built once and then reused.
                    if(adapter.noBalanceDialog == null) {
                        adapter.noBalanceDialog = DialogFactory.createBuyCoinDialog(adapter.activity);
                    }
                    adapter.noBalanceDialog.show();
                }

                // The VIP dialog closes in both branches.
                dialog.dismiss();
                break;
            }
            case R.id.buy_with_ticket_tv: {
                // At least one ticket is required; with zero tickets the get-tickets dialog shows.
                if(userInfo.mMusicTicketNum >= 1) {
                    if(adapter.buyTicketDialog != null) {
                        adapter.buyTicketDialog.dismiss();
                    }
                    // Built by the same factory call with the same arguments as the balance
                    // purchase, but kept in buyTicketDialog.
                    adapter.buyTicketDialog = DialogFactory.createBuyAccompanyDialog(adapter.activity, song.getPay_value(), song.getPay_type(), song.getMusicId(), position, adapter
                            .listId);
                    adapter.buyTicketDialog.show();
                } else {
                    if(adapter.noTicketDialog == null) {
                        adapter.noTicketDialog = DialogFactory.createBuyTicketDialog(adapter.activity);
                    }
                    adapter.noTicketDialog.show();
                }

                dialog.dismiss();
                break;
            }
            default:
                // Other button ids leave the VIP dialog open.
                break;
        }
    }
}
