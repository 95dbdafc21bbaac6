package com.quavovo.hsing.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.km.kmusic.R;
import com.quavovo.hsing.views.ToastUtils;

class NearbyFriendsHandler extends Handler {
    final NearbyFriendsActivity activity;

    NearbyFriendsHandler(NearbyFriendsActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    /**
     * Common cleanup runs for every message before the what-specific branch.
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.hide();
        }

        if (this.activity.refreshView != null) {
            this.activity.refreshView.j();
        }

        // Fewer than 20 friends disables pull-up loading, leaving only pull-from-start refresh.
        if (this.activity.friends.size() < 20) {
            this.activity.refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            this.activity.refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // The action button is enabled once cached friends exist. It is never disabled here.
        if (this.activity.actionButton != null && this.activity.cachedFriends != null && !this.activity.cachedFriends.isEmpty()) {
            this.activity.actionButton.setEnabled(true);
        }

        // Cases 0 and 2 both refresh and show content. Case 1 only toasts a network error.
        switch(message.what) {
            case 0:
                this.activity.adapter.notifyDataSetChanged();
                this.activity.emptyView.showContent();
                this.activity.progressBar.setVisibility(8);
                break;
            case 1:
                ToastUtils.show(this.activity, R.string.net_is_invalid_tip);
                break;
            case 2:
                this.activity.adapter.notifyDataSetChanged();
                this.activity.emptyView.showContent();
                this.activity.progressBar.setVisibility(8);
                break;
            default:
                // Other values show the empty state only when no cached friends exist.
                if (this.activity.cachedFriends == null || this.activity.cachedFriends.isEmpty()) {
                    this.activity.emptyView.setNoDataText(R.string.no_data);
                    this.activity.emptyView.showNoData();
                    this.activity.progressBar.setVisibility(8);
                }
        }

    }
}
