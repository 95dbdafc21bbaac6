package com.quavovo.hsing.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.km.kmusic.R;
import com.quavovo.hsing.model.NearbyFriend;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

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
        // A result that comes after the screen closed has no views left to show it in.
        if (this.activity.isDestroyed()) {
            return;
        }
        // A page that onText found goes into the list view's list here, on the main thread: page 0
        // replaces the list, a later page is appended.
        if (message.obj != null) {
            if (message.what == 0) {
                this.activity.nearbyFriends.clear();
            }
            this.activity.nearbyFriends.addAll((ArrayList<NearbyFriend>) message.obj);
        }
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.hide();
        }

        if (this.activity.refreshListView != null) {
            this.activity.refreshListView.onRefreshComplete();
        }

        // Fewer than 20 friends disables pull-up loading, leaving only pull-from-start refresh.
        if (this.activity.friends.size() < 20) {
            this.activity.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            this.activity.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // The filter menu item is enabled once cached friends exist. It is never disabled here.
        if (this.activity.filterMenuItem != null && this.activity.nearbyFriends != null && !this.activity.nearbyFriends.isEmpty()) {
            this.activity.filterMenuItem.setEnabled(true);
        }

        // Cases 0 and 2 both refresh and show content. Case 1 only toasts a network error.
        switch(message.what) {
            case 0:
                this.activity.adapter.notifyDataSetChanged();
                this.activity.noDataView.hide();
                this.activity.loadingDialog.hide();
                break;
            case 1:
                ToastUtils.show(this.activity, R.string.net_is_invalid_tip);
                break;
            case 2:
                this.activity.adapter.notifyDataSetChanged();
                this.activity.noDataView.hide();
                this.activity.loadingDialog.hide();
                break;
            default:
                // Other values show the empty state only when no cached friends exist.
                if (this.activity.nearbyFriends == null || this.activity.nearbyFriends.isEmpty()) {
                    this.activity.noDataView.setNoDataText(R.string.no_data);
                    this.activity.noDataView.showNoData();
                    this.activity.loadingDialog.hide();
                }
        }

    }
}
