/*
 * Drives nearby-user paging from pull gestures. Pull-down restarts at offset 0 and pull-up
 * advances the offset. Both set the query options from the activity's position and genderFilter
 * before running the native position query.
 */
package com.quavovo.hsing.activity;

import JNI.pack.LocateInterface;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.http.NetworkUtils;

class NearbyFriendsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final NearbyFriendsActivity activity;

    NearbyFriendsRefreshListener(NearbyFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a network, message 3 is posted to handler3 at once and no query is made.
        if (!NetworkUtils.isNetworkConnected()) {
            this.activity.handler3.sendEmptyMessageDelayed(3, 0L);
            return;
        }
        this.activity.pageIndex = 0;
        LocateInterface.setPosQueryOpt(
                this.activity.latitude,
                this.activity.longitude,
                10000,
                1440,
                20,
                this.activity.genderFilter
        );
        LocateInterface.executePosQuery(this.activity.pageIndex);
        AppLog.info("location=======", "LocateQueryEventDispatcher executePosQuery");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!NetworkUtils.isNetworkConnected()) {
            // Unlike pull-down, this path completes the refresh itself before posting message 3.
            this.activity.refreshListView.onRefreshComplete();
            this.activity.handler3.sendEmptyMessageDelayed(3, 0L);
            return;
        }
        // The offset grows by 20 per pull-up, giving 0, then 20, then 40; a pull-down resets it to
        // 0.
        this.activity.pageIndex = this.activity.pageIndex + 20;
        // Options are set again before every execute, so a genderFilter changed since the last
        // query takes effect here.
        LocateInterface.setPosQueryOpt(
                this.activity.latitude,
                this.activity.longitude,
                10000,
                1440,
                20,
                this.activity.genderFilter
        );
        LocateInterface.executePosQuery(this.activity.pageIndex);
        AppLog.info("location=======", "LocateQueryEventDispatcher executePosQuery");
    }
}
