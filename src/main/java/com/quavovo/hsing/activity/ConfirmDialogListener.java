/*
 * Confirm-button handler for the select-friend screen. It closes the activity's dialog, then acts
 * on the activity's selectType using the partner and song fields the activity already holds. Share
 * types queue a ShareTask on the long-task executor behind a loading dialog. Type 4 sends a chorus
 * invite directly, and type 7 hands off to the activity's shareClan.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

class ConfirmDialogListener implements DialogHelper.DialogClickListener {
    final SelectFocusFriendActivity activity;

    ConfirmDialogListener(SelectFocusFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        // Closes the activity's own dialog field, not the dialog argument, before any branch runs;
        // a selectType that matches no case does nothing more.
        this.activity.dialog.cancel();

        switch (this.activity.selectType) {
            // Cases 2, 5 and 6 differ only in the string resource used for the 【】 prefix and the
            // integer passed to ShareTask; each message is that prefix followed by songName.
            case 2: //分享给好友
                LoadingDialog2.show(this.activity, R.string.sharing, false);
                String content = "【" + HSingApplication.getInstance().getString(R.string.works_share) + "】" + this.activity.songName;
                TaskExecutors.getInstance().executeLong(new SelectFocusFriendActivity.ShareTask(this.activity.partnerUid, this.activity.songId, this.activity.songName, this.activity.songUserNick, this.activity.songUserImage, content, this.activity.partnerNick, 40, this.activity.songItem));
                break;
            case 5://私密合唱歌曲
                LoadingDialog2.show(this.activity, R.string.sharing, false);
                String chorusPriMsg = "【" + HSingApplication.getInstance().getString(R.string.works_share_chorus_privacy) + "】" + this.activity.songName;
                TaskExecutors.getInstance().executeLong(new SelectFocusFriendActivity.ShareTask(this.activity.partnerUid, this.activity.songId, this.activity.songName, this.activity.songUserNick, this.activity.songUserImage, chorusPriMsg, this.activity.partnerNick, 52, this.activity.songItem));
                break;
            case 6://私密演唱歌曲
                LoadingDialog2.show(this.activity, R.string.sharing, false);
                String privacyMsg = "【" + HSingApplication.getInstance().getString(R.string.works_share_privacy) + "】" + this.activity.songName;
                TaskExecutors.getInstance().executeLong(new SelectFocusFriendActivity.ShareTask(this.activity.partnerUid, this.activity.songId, this.activity.songName, this.activity.songUserNick, this.activity.songUserImage, privacyMsg, this.activity.partnerNick, 51, this.activity.songItem));
                break;
            case 4: //分享给好友合唱邀请
                // The invite is sent only when the network is up. On success a toast is shown and
                // the screen closes; offline, a toast is shown using the application context and
                // the screen stays open.
                if (NetworkUtils.isNetworkConnected()) {
                    ShareManager.sendChorusInvite(this.activity.songId, this.activity.songName, this.activity.partnerUid, this.activity.songUserNick, this.activity.songUserImage, true);
                    ToastUtils.show(this.activity, R.string.invite_success);
                    this.activity.finish();
                } else {
                    ToastUtils.show(this.activity.getApplicationContext(), R.string.net_is_invalid_tip);
                }
                break;
            case 7:
                // The loading dialog is shown before shareClan is called, matching the other share
                // branches.
                LoadingDialog2.show(this.activity, R.string.sharing, false);
                this.activity.shareClan();
                break;
        }

    }
}
