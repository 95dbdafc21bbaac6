/*
 * Shows a list of banners, first from cache and then refreshed from the network. onCreate
 * registers with ActivityListManager and asks for the cached list with request 9001.
 * onActivitiesLoaded shows that list and always goes on to refreshActivities, which requests fresh
 * data (9002) that onActivitiesFetched puts in place. The loaded flag records whether the cache
 * load succeeded, and it keeps the loading dialog and the load-failed view from covering cached
 * data. Tapping a banner opens it in ActivityWebActivity.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.BannerAdapter;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ActivityListManager;
import com.quavovo.hsing.utils.ActivityListUtils;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class ActivityActivity extends BasicActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ActivityListManager.ActivityListener {

    /**
     * Static helper that posts an event through ActivityListUtils with arguments 3, 0 and the
     * given index.
     */
    public static class ActivityRequester {
        public static void request(int idx) {
            ActivityListUtils.postActivityEvent(3, 0, idx);
        }
    }

    private LoadingDialog loadingDialog;
    private BannerAdapter bannerAdapter;
    private ArrayList<Banner> banners;
    private ListView listView;
    private NoDataView2 noDataView;
    /**
     * Result of the latest cache load, set on every onActivitiesLoaded call.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_activity);

        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.activity, backListener);

        initViews();
        ActivityListManager.getInstance().addListener(this);
        requestActivities();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);

        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        noDataView.setNoDataText(R.string.no_activity);
        noDataView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.activity_activity_lv);
        banners = new ArrayList<>();
        bannerAdapter = new BannerAdapter(this, banners);
        listView.setAdapter(bannerAdapter);
        listView.setOnItemClickListener(this);
    }

    private void requestActivities() {
        // Skipped once cached data is showing.
        if (loadingDialog != null && !loaded) {
            loadingDialog.show();
        }

        ActivityListManager.getInstance().loadCachedActivities(3, 0, 9001);
    }

    private void refreshActivities() {
        // Offline, only a toast shows, plus the load-failed view if the cache gave nothing.
        if (NetworkUtils.isNetworkConnected()) {
            if (noDataView != null) {
                noDataView.hide();
            }
            if (!loaded) {
                loadingDialog.show();
            }

            ActivityListManager.getInstance().requestActivities(3, 0, 9002);
        } else {
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            if (!loaded) {
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        ActivityListManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the no-data view is registered with this listener; tapping it retries the
            // network refresh.
            case R.id.no_data_root_layout:
                refreshActivities();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The banner goes along as extra_object so ActivityWebActivity can set up sharing from it.
        Banner banner = banners.get(position);
        Intent intent = new Intent(this, ActivityWebActivity.class);
        intent.putExtra("extra_object", banner);
        intent.putExtra("actionbar_title", banner.mName);
        intent.putExtra("base_webview_url", banner.mLink);
        intent.putExtra("isNoShowBottomTool", true);
        ActivityNavigator.startActivitySafely(this, intent);
    }

    @Override
    public void onActivitiesFetched(boolean success, ArrayList<Banner> list,
                                    String latestId, int requestId) {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
        // Failures and other request ids only close the dialog. An empty list shows the no-data
        // view but keeps any cached banners in the adapter, while a non-empty list replaces them
        // and saves latestId as read; both cases post event 9003.
        if (success && requestId == 9002) {
            if (list.isEmpty()) {
                noDataView.showNoData();
                EventDispatcher.Event event = new EventDispatcher.Event(9003);
                EventDispatcher.getInstance().post(event);
            } else {
                banners.clear();
                banners.addAll(list);
                bannerAdapter.notifyDataSetChanged();
                AppPrefs.getInstance().setReadNewActivity(latestId);
                EventDispatcher.Event event = new EventDispatcher.Event(9003);
                EventDispatcher.getInstance().post(event);
            }
        }
    }

    @Override
    public void onActivitiesLoaded(boolean success, ArrayList<Banner> list,
                                   int requestId) {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
        // Every cache result, success or not, is followed by a network refresh.
        loaded = success;// 是否返回正确的数据
        if (success && requestId == 9001) {
            banners.clear();
            banners.addAll(list);
            bannerAdapter.notifyDataSetChanged();
        }
        refreshActivities();
    }
}
