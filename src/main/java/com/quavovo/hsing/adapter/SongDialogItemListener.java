/*
 * Reacts to the buttons of the OpenVipDialog that SongListAdapter shows when a song's permission
 * check fails. It keeps the user, song and position captured when that dialog was built. Opening
 * VIP launches the member web page. Buying with coins or with a ticket shows a purchase
 * confirmation if the user can afford it, or a recharge dialog if not. Those follow-up dialogs are
 * created lazily, cached on the adapter and dismissed by its release().
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.DialogFactory;
import com.quavovo.hsing.views.OpenVipDialog;

class SongDialogItemListener implements OpenVipDialog.OnActionClickListener {
    final UserInfo userInfo;
    final Song song;
    final int position;
    final SongListAdapter owner;

    SongDialogItemListener(SongListAdapter songListAdapter, UserInfo info, Song downSong, int pos) {
        owner = songListAdapter;
        userInfo = info;
        song = downSong;
        position = pos;
    }

    @Override
    public void onAction(OpenVipDialog dlg, int button) {
        if (button == R.id.open_vip_tv) {
            Intent intent = new Intent(owner.activity, BaseWebViewActivity.class);
            intent.putExtra("base_webview_url", ApiUrls.memberUrl);
            owner.activity.startActivity(intent);
            dlg.dismiss();
        } else if (button == R.id.buy_accompany_tv) {
            // The check is strictly greater, so a balance of 10 against a price of 10 leads to the
            // coin recharge dialog.
            if (userInfo.balance > song.getPay_value()) {
                // The dialog is built only when first needed; later taps reuse the cached one,
                // which holds the song, price and position from that first build.
                if (owner.buyDialog == null) {
                    owner.buyDialog = DialogFactory.createBuyAccompanyDialog(
                            owner.activity, song.getPay_value(), song.getPay_type(),
                            song.getMusicId(), position, owner.mode);
                }
                owner.buyDialog.show();
            } else {
                if (owner.balanceDialog == null) {
                    owner.balanceDialog = DialogFactory.createBuyCoinDialog(owner.activity);
                }
                owner.balanceDialog.show();
            }
            dlg.dismiss();
        } else if (button == R.id.buy_with_ticket_tv) {
            // At least one music ticket is required to use this path.
            if (userInfo.mMusicTicketNum >= 1) {
                if (owner.ticketDialog == null) {
                    owner.ticketDialog = DialogFactory.createBuyAccompanyDialog(
                            owner.activity, song.getPay_value(), song.getPay_type(),
                            song.getMusicId(), position, owner.mode);
                }
                owner.ticketDialog.show();
            } else {
                if (owner.ticketRechargeDialog == null) {
                    owner.ticketRechargeDialog = DialogFactory.createBuyTicketDialog(owner.activity);
                }
                owner.ticketRechargeDialog.show();
            }
            dlg.dismiss();
        }
    }
}
