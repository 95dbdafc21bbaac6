/*
 * Handles the three buttons of an OpenVipDialog shown for a paid song. Joining VIP opens a web
 * page. Buying with coins or with a ticket opens a purchase confirmation, but a short balance or
 * having no tickets opens a top-up dialog instead. The follow-up dialogs are stored on
 * SongActivity, so each is built once and shown again on later taps. The choice dialog d is
 * dismissed after whichever follow-up is shown.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.DialogFactory;
import com.quavovo.hsing.views.OpenVipDialog;

class BuySongChoiceListener implements OpenVipDialog.OnActionClickListener {
    final SongActivity activity;
    final UserInfo info;
    final Song song;
    final int position;

    BuySongChoiceListener(SongActivity activity, UserInfo info, Song song, int position) {
        this.activity = activity;
        this.info = info;
        this.song = song;
        this.position = position;
    }

    @Override
    public void onAction(OpenVipDialog d, int buttonId) {
        // Button ids that match no case do nothing and leave d open.
        switch (buttonId) {
            case R.id.open_vip_tv:
                Intent i1 = new Intent(activity, BaseWebViewActivity.class);
                i1.putExtra("base_webview_url", ApiUrls.joinVipUrl);
                activity.startActivity(i1);
                d.dismiss();
                break;
            case R.id.buy_accompany_tv:
                // The balance must be strictly greater than the price: with balance 10 and price
                // 10 the buy-coin dialog is shown.
                if (info.balance > song
                        .getPay_value()) {
                    // Built only the first time; later taps show the same dialog with the price,
                    // music id and position captured at that first build.
                    if (activity.firstDialog == null) {
                        activity.firstDialog = DialogFactory.createBuyAccompanyDialog(activity,
                                song.getPay_value(),
                                song.getPay_type(), song.getMusicId(),
                                position,
                                5);

                    }
                    activity.firstDialog.show();
                } else {
                    if (activity.secondDialog == null) {
                        activity.secondDialog = DialogFactory
                                .createBuyCoinDialog(activity);
                    }
                    activity.secondDialog.show();
                }
                d.dismiss();
                break;
            case R.id.buy_with_ticket_tv:
                // One ticket is enough; zero tickets routes to the buy-ticket dialog.
                if (info.mMusicTicketNum >= 1) {
                    if (activity.thirdDialog == null) {
                        activity.thirdDialog = DialogFactory.createBuyAccompanyDialog(activity,
                                song.getPay_value(),
                                song.getPay_type(), song.getMusicId(),
                                position,
                                5);
                    }
                    activity.thirdDialog.show();
                } else {
                    if (activity.fourthDialog == null) {
                        activity.fourthDialog = DialogFactory
                                .createBuyTicketDialog(activity);
                    }
                    activity.fourthDialog.show();

                }
                d.dismiss();
                break;
        }
    }
}
