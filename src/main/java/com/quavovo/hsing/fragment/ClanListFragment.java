/*
 * Shows a paged list of clans in a pull-to-refresh list, with a tip row as the list header.
 * Pulling down reloads from offset 0. Pulling up asks FamilyApi.loadHotFamily for 10 more clans,
 * starting at the current list size. The fragment is its own listener for refresh gestures, the
 * network answer, item clicks and retry clicks. The isRefresh flag is set by loadClans and read by
 * onResult, and it decides whether an answer replaces the list or extends it. onActivityCreated
 * runs initViews, then initAdapter, then the first load.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.adapter.ClanAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.FamilyApi;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class ClanListFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, OnIntPairListener, HttpHelper2.ResultCallback {
	private PullToRefreshListView refreshList;
	private ListView listView;
	private ClanAdapter adapter;
	private ArrayList<Clan> clans;
	private RelativeLayout totalLayout;
	private NoDataView2 noDataView;
	private ArrayList<Clan> loadedClans;
	/**
	 * True when the request in flight started at offset 0, so onResult clears clans before adding
	 * the new page.
	 */
	private boolean isRefresh;
	private LoadingDialog loadingDialog = null;

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.fragment_base, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first, because initAdapter sets the adapter on the listView that
		// initViews looks up.
		initViews();
		initAdapter();
		loadClans(0);
	}

	public void initViews() {
		totalLayout = (RelativeLayout) getView().findViewById(R.id.total_rlayout);
		noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
		noDataView.setOnClickListener(this);
		refreshList = (PullToRefreshListView) getView().findViewById(R.id.refresh_listview);
		refreshList.setPullToRefreshOverScrollEnabled(false);
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList.setOnRefreshListener(this);
		listView = refreshList.getRefreshableView();
		// The header is added here, before initAdapter calls setAdapter on the same ListView.
		addHeaderView();
	}

	public void addHeaderView() {
		TextView headerView = new TextView(HSingApplication.getInstance());
		// The header row is 42dp high, and its width wraps the text.
		AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 42.0f));
		headerView.setPadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 13.33f), 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 13.33f), 0);
		headerView.setText(HSingApplication.getInstance().getResources().getString(R.string.hot_clan_tip));
		headerView.setTextSize(12.67f);
		headerView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.bg_actionbar));
		headerView.setBackgroundColor(HSingApplication.getInstance().getResources().getColor(R.color.light_orange));
		headerView.setGravity(Gravity.CENTER_VERTICAL);
		headerView.setLineSpacing(3, 1);
		headerView.setLayoutParams(params2);
		listView.addHeaderView(headerView);
	}

	public void initAdapter() {
		loadingDialog = new LoadingDialog(getActivity());
		clans = new ArrayList<Clan>();
		adapter = new ClanAdapter(HSingApplication.getInstance(), clans, this, 2);
		listView.setAdapter(adapter);
	}

	public void loadClans(int starNum) {
		noDataView.hide();
		// The flag is recorded before the network check, so an offline attempt still marks whether
		// it was a refresh.
		isRefresh = starNum == 0;
		// When offline, no request is sent: the load-failed view shows and the refresh animation
		// stops.
		if (!NetworkUtils.isNetworkConnected()) {
			noDataView.showLoadFailed();
			refreshList.onRefreshComplete();
		} else {
			if (loadingDialog != null)
				loadingDialog.show();
			// Resets the mode to BOTH, because onResult may have narrowed it to pull-down only
			// after a short page.
			refreshList.setMode(PullToRefreshBase.Mode.BOTH);
			// Requests 10 clans starting at starNum. For example, 20 loaded clans give starNum 20.
			FamilyApi.loadHotFamily(starNum, 10, this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase cls) {
		loadClans(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase cls) {
		// With no clans yet there is nothing to page past, so the gesture is just ended.
		if (clans.size() > 0) {
			loadClans(clans.size());
		} else {
			refreshList.onRefreshComplete();
		}
	}

	@Override
	public void onResult(int rspCode, String responseData, int reqCode, Object reqParam) {
		noDataView.hide();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// A refresh drops the old list before the new page is appended.
		if (isRefresh) {
			clans.clear();
		}
		// With null data, loadedClans keeps the value from the previous answer, and the page-size
		// check below reads it.
		if (responseData != null) {
			loadedClans = FamilyApi.parseClans(responseData);
			clans.addAll(loadedClans);
		}
		adapter.notifyDataSetChanged();
		if (clans == null || clans.size() == 0) {
			refreshList.setEmptyView(null);
		}
		if (refreshList != null) {
			refreshList.onRefreshComplete();
		}
		// A page with fewer than 10 clans ends paging. For example, 7 clans leave only pull-down
		// enabled until the next loadClans sets BOTH again.
		if(loadedClans == null || loadedClans.size() < 10){
			refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void onIntPair(int resId, int position) {
		switch (resId) {
		case R.id.item_clan_total_layout:
			// position is used directly as an index into clans.
			Clan clan = clans.get(position);
			Intent intent = new Intent(getActivity(), ActivityWebActivity.class);
			// The web page gets the family home URL, the current user's uid, and the clan's fid
			// and object as extras.
			intent.putExtra("base_webview_url", ApiUrls.familyHomePageUrl);
			intent.putExtra("extra_uid", HSingApplication.getInstance().getUid());
			intent.putExtra("extra_fid", clan.getFid());
			intent.putExtra("extra_object", clan);
			getActivity().startActivity(intent);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry view's click reloads the first page.
		case R.id.no_data_root_layout:
			loadClans(0);
			break;
		}
	}
}
