/*
 * Shows the gift ranking for one song, fetched from GetGiftRankByCharm in pages of 20. An initial
 * list may come from the intent. Pull-to-refresh and the retry view reload from offset 0, while
 * the adapter's onSimple callback asks for the next page at the current list size. isLoading
 * allows one request at a time. onGiftsLoaded ends each request: it replaces the list when offset
 * is 0, appends otherwise, and sets noMoreData when a page holds fewer than 20 items.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.GiftRankAdapter;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.FriendsSongGiftItem;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class GiftListActivity extends BasicActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnSimpleListener {

    SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private NoDataView2 noDataView;
    private LoadingDialog loadingDialog;

    /**
     * The same list object is passed to the adapter, so changes here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<FriendsSongGiftItem> giftList;
    private GiftRankAdapter adapter;

    private int songId;
    private int totalFlower;
    private int totalCharm;
    LinearLayoutManager layoutManager;
    /**
     * Set when a page comes back short or empty; it stops onSimple from requesting more and turns
     * off the adapter's load-more.
     */
    private boolean noMoreData;
    /**
     * Start index of the request in flight, set by loadGifts; 0 means the response replaces the
     * list.
     */
    private int offset;
    boolean canLoadMore = true;
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_list);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.gift_list_title, backListener);
        if (getIntent() != null) {
            songId = getIntent().getIntExtra("song_id", 0);
            totalCharm = getIntent().getIntExtra("total_charm_value", 0);
            totalFlower = getIntent().getIntExtra("total_flower_value", 0);
            // Gifts already known to the caller are shown right away, while a fresh first page is
            // fetched.
            giftList = (ArrayList<FriendsSongGiftItem>) getIntent().getSerializableExtra("gift_list");
        }

        initViews();
        // The loading dialog appears only when there is nothing to show yet; the first page is
        // requested either way.
        if (giftList == null || giftList.size() <= 0) {
            loadingDialog.show();
        }
        loadGifts(0);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.gift_list_refresh_layout);
        // Places the refresh spinner between 0 and 100 pixels from the top.
        refreshLayout.setProgressViewOffset(false, 0, 100);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.gift_list_recycler);
        noDataView = (NoDataView2) findViewById(R.id.gift_list_no_data);
        noDataView.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);

        adapter = new GiftRankAdapter(this, giftList);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new GiftListScrollListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        loadGifts(0);
    }

    @Override
    public void onSimple() {
        // The next page starts at the current size: with 20 items loaded, the request asks for
        // offset 20.
        if (!noMoreData)
            loadGifts(giftList.size());
    }

    private void loadGifts(int from) {
        if (!NetworkUtils.isNetworkConnected()) {
            loadingDialog.dismiss();
            ToastUtils.show(this, R.string.net_is_invalid_tip);
            // When offline, only a first-page load shows the no-data view; a failed next page
            // keeps the current rows.
            if (from == 0) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(R.string.no_data);
            }
        } else {
            // A call made while a request is running is ignored and only stops the refresh
            // spinner.
            if (!isLoading) {
                isLoading = true;
                offset = from;
                requestGifts(songId);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-data view uses this listener, so a tap means retry from the first page.
        noDataView.setVisibility(View.GONE);
        loadingDialog.show();
        loadGifts(0);
    }

    private void requestGifts(int songId) {
        RequestParams p = new RequestParams();
        p.put("action", "GetGiftRankByCharm");
        p.put("uid", HSingApplication.getInstance().getUid());
        p.put("token", HSingApplication.getInstance().getToken());
        p.put("sid", songId);
        p.put("from", offset);
        // The page length of 20 must match the 20 that onGiftsLoaded uses to detect the last page.
        p.put("len", 20);
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, p, new GiftListResponseCallback(this), 0, String.valueOf(20));
    }

    /**
     * Clears the loading state first, so the next load may start whatever the outcome.
     */
    final void onGiftsLoaded(boolean isSuccess, ArrayList<FriendsSongGiftItem> list) {
        loadingDialog.hide();
        refreshLayout.setRefreshing(false);
        isLoading = false;
        if (isSuccess) {
            if (list != null && list.size() > 0) {
                noMoreData = false;
                noDataView.setVisibility(View.GONE);
                // A page of 13 items marks the end. A page of exactly 20 allows one more request,
                // and an empty reply to it then sets noMoreData.
                if (list.size() < 20) {
                    noMoreData = true;
                }
                // The first page replaces the old rows and passes the intent's charm and flower
                // totals to the adapter.
                if (offset == 0) {
                    giftList.clear();
                    adapter.setCharmAndRank(totalCharm, totalFlower);
                }

                giftList.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                noMoreData = true;
            }
            adapter.setLoadMoreEnabled(!noMoreData);
        } else {
            // On failure the no-data view shows only when nothing is listed, so rows already
            // loaded stay visible.
            if (giftList.size() <= 0 && list.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(R.string.no_data);
            }
        }
    }
}
