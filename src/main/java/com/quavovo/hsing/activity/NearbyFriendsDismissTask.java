/*
 * Runnable that ends the nearby list's loading state by hiding the loading dialog and completing
 * the pull-to-refresh, skipping either view if it is still null.
 */
package com.quavovo.hsing.activity;

class NearbyFriendsDismissTask implements Runnable {
    final NearbyFriendsActivity activity;

    NearbyFriendsDismissTask(NearbyFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.hide();
        }

        if (this.activity.refreshListView != null) {
            this.activity.refreshListView.onRefreshComplete();
        }
    }
}
