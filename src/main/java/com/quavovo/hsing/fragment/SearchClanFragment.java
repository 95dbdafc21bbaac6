/*
 * Searches clans by the text in the host SearchClanActivity's input box and pages the results into
 * a pull-to-refresh list. Pulling down restarts at page 0 and pulling up asks for the next page;
 * searchClans sends the request through FamilyApi and advances page, and onResult parses the
 * reply, replaces or extends the clans list, and sets the empty view and pull mode. Tapping a row
 * reaches onIntPair, which opens the clan's home page in ActivityWebActivity. initViews must run
 * before initAdapter because the adapter is attached to the list view found there.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.SearchClanActivity;
import com.quavovo.hsing.adapter.ClanAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.FamilyApi;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class SearchClanFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, OnIntPairListener, HttpHelper2.ResultCallback {
	private LoadingDialog loadingDialog = null;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private ClanAdapter clanAdapter;

	private EditText searchInput;

	private ArrayList<Clan> clans;
	private ArrayList<Clan> searchResults;
	private ArrayList<Clan> pendingClans = null;
	
	/**
	 * Index of the next page to request, always one past the page in flight: after a refresh
	 * request for page 0 it reads 1.
	 */
	private int page;
	private NoDataView2 noDataView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View baseView = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.fragment_base, container, false);
		return baseView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast means this fragment only works inside a SearchClanActivity.
		searchInput = ((SearchClanActivity)getActivity()).getSearchInput();
		initViews();
		initAdapter();
	}
	
	public void initViews() {
		refreshListView = (PullToRefreshListView)getView().findViewById(R.id.refresh_listview);
		refreshListView.setPullToRefreshOverScrollEnabled(false);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(this);
		this.listView = (ListView) this.refreshListView.getRefreshableView();

	}
	
	public void initAdapter() {
		loadingDialog = new LoadingDialog(getActivity());
		clans = new ArrayList<Clan>();
		noDataView = new NoDataView2(HSingApplication.getInstance());
		noDataView.setNoDataText(R.string.search_clan_no_result);
		noDataView.showNoData();
		clanAdapter = new ClanAdapter(getActivity(), clans, this, 3);
		listView.setAdapter(clanAdapter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		searchClans(false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		searchClans(true);
	}

	/**
	 * Example: a pull-down sets page to 0, the request goes out for page 0 and page becomes 1, so
	 * the reply clears the old rows; a later pull-up asks for page 1 and makes page 2, so that
	 * reply is appended. A blank query shows a toast and sends nothing.
	 */
	public void searchClans(boolean isRefresh) {
		if(isRefresh) {
			page = 0;
		}
		// Restores pulling from both ends in case a short earlier page limited it to pull-down
		// only.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		String searchString = searchInput.getText().toString().trim();
		if(searchString == null || searchString.equals("")) {
			ToastUtils.show(HSingApplication.getInstance(), null, null, R.string.input_clan_id_or_name);
			return;
		}
		if (null != loadingDialog) {
			loadingDialog.show();
		}
		hideKeyboard(searchInput);
		FamilyApi.searchFamily(page++, searchString, this);
	}
	
	protected void hideKeyboard(EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onResult(int statusCode, String response, int actionId, Object requestMark) {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// A null response ends the refresh, steps page back to the page that failed and leaves
		// the list as it was.
		if(null == response) {
			page--;
			if(refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
		}
		if(null != response) {
			searchResults = FamilyApi.parseClans(response);
			// page is 1 only when the reply is for page 0, the first page of a new search, so the
			// old rows are dropped before the new ones are added.
			if(page == 1) {
				clans.clear();
			}
			clans.addAll(searchResults);
			clanAdapter.notifyDataSetChanged();
			// The no-result view is attached only while the list is empty, and it is detached
			// again once rows exist.
			if(clans == null || clans.size() == 0) {
				refreshListView.setEmptyView(noDataView);
			} else {
				refreshListView.setEmptyView(null);
			}

			if(refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
			// fewer than a full page means there is nothing more to load
			if(searchResults == null || searchResults.size() < 10) {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
				
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_clan_total_layout:
			
			break;
		}
	}
	
	@Override
	public void onIntPair(int id, int value) {
		switch (id) {
		case R.id.item_clan_total_layout:
			// value is the row position and indexes into clans; the Intent carries the family home
			// page URL, the current uid, the clan's fid and the Clan object itself.
			Clan clan = clans.get(value);
			Intent ownCenterIntent = new Intent(getActivity(), ActivityWebActivity.class);
			ownCenterIntent.putExtra("base_webview_url", ApiUrls.familyHomePageUrl);
			ownCenterIntent.putExtra("extra_uid", HSingApplication.getInstance().getUid());
			ownCenterIntent.putExtra("extra_fid", clan.getFid());
			ownCenterIntent.putExtra("extra_object", clan);
			getActivity().startActivity(ownCenterIntent);
			break;
		default:
			break;
		}
	}
}
