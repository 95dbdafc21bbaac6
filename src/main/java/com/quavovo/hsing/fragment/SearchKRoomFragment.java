/*
 * Looks up one K room by the numeric id typed in the host SearchKRoomActivity's input box and
 * shows it as a one-row list. A pull in either direction calls searchKRooms, which checks the
 * network, clears the list, parses the text and asks KtvRoomManager to search. The answer arrives
 * later through onRoomSearched, because the fragment is a KtvRoomManager listener from
 * onActivityCreated until onDestroy. Tapping the row reaches onIntPair, which opens KRoomActivity
 * with the room. Of the listener callbacks, only onRoomSearched has a body; the others are empty.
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
import com.quavovo.hsing.activity.KRoomActivity;
import com.quavovo.hsing.activity.SearchKRoomActivity;
import com.quavovo.hsing.adapter.KRoomSearchAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.KtvRoomManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class SearchKRoomFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, OnIntPairListener, KtvRoomManager.RoomListener {
	private LoadingDialog loadingDialog = null;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private KRoomSearchAdapter kRoomAdapter;

	private EditText searchInput;

	private ArrayList<KRoom> kRooms;
	/**
	 * Reset to 0 on a pull-down; the room search itself takes only the id.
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
		// Paired with removeListener in onDestroy.
		KtvRoomManager.getInstance().addListener(this);
		searchInput = ((SearchKRoomActivity)getActivity()).getSearchInput();
		searchInput.setHint(R.string.hint_search_kroom);
		initViews();
		initAdapter();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		KtvRoomManager.getInstance().removeListener(this);
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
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
		kRooms = new ArrayList<KRoom>();
		noDataView = new NoDataView2(HSingApplication.getInstance());
		noDataView.setNoDataText(R.string.search_kroom_no_result);
		noDataView.setBackgroundImg(R.drawable.load_no_search);
		kRoomAdapter = new KRoomSearchAdapter(getActivity(), kRooms, this, 3);
		listView.setAdapter(kRoomAdapter);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		searchKRooms(false);
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		searchKRooms(true);
	}

	public void searchKRooms(boolean isRefresh) {
		// With no network a toast is shown, and the list and pull mode stay as they were.
		if(!NetworkUtils.isNetworkConnected()) {
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		} else {
			if(isRefresh) {
				page = 0;
			}
			if(kRooms != null) {
				// The previous result is cleared before the id is checked, so an invalid entry
				// leaves an empty list.
				kRooms.clear();
				kRoomAdapter.notifyDataSetChanged();
			}
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			String searchString = searchInput.getText().toString().trim();
			int searchId = 0;
			// Only an integer is accepted: "00123" becomes 123, while "abc" or an empty string
			// throws NumberFormatException and falls back to 0. A value of 0 counts as no input,
			// so it shows a toast and sends no request.
			try {
				searchId = Integer.valueOf(searchString);
			} catch (NumberFormatException e) {
				searchId = 0;
				e.printStackTrace();
			}
			if(searchId == 0) {
				ToastUtils.show(HSingApplication.getInstance(), null, null, R.string.input_kroom_id_or_name);
				return;
			}
			if (null != loadingDialog) {
				loadingDialog.show();
			}
			hideKeyboard(searchInput);
			// Nothing is returned here; the outcome comes back through onRoomSearched.
			KtvRoomManager.getInstance().searchRoom(searchId);
		}
	}
	
	protected void hideKeyboard(EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_kroom_total_layout:
			
			
			break;
		}
	}
	
	@Override
	public void onIntPair(int id, int value) {
		switch (id) {
		case R.id.item_kroom_total_layout:
			// value is the row position in kRooms, which holds at most the one room from the last
			// successful search.
			KRoom kRoom = kRooms.get(value);
			Intent kroomIntent = new Intent(HSingApplication.getInstance(), KRoomActivity.class);
			kroomIntent.putExtra("extra_kroom_info", kRoom);
			getActivity().startActivity(kroomIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRoomCreated(boolean result, int retCode, final KRoom createdKRoom) {
		
	}
	@Override
	public void onMyRoomsLoaded(boolean result, ArrayList<KRoom> myKRooms, ArrayList<KRoom> allKRooms) {
		
	}
	@Override
	public void onHotRoomsLoaded(boolean result, ArrayList<KRoom> allRooms) {

	}
	@Override
	public void onRoomDeleted(boolean result, int roomId) {
		
	}
	@Override
	public void onRoomSearched(boolean result, KRoom seachedRoom) {
		// The dialog is dismissed for every outcome; when result is false nothing else changes, so
		// the list stays as searchKRooms cleared it.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if(result) {
			// A successful reply with a null room leaves the list empty, so the no-result view is
			// shown.
			if(seachedRoom != null) {
				kRooms.clear();
				kRooms.add(seachedRoom);
				kRoomAdapter.notifyDataSetChanged();
			}
			if(kRooms == null || kRooms.size() == 0) {
				refreshListView.setEmptyView(noDataView);
			} else {
				refreshListView.setEmptyView(null);
			}
			if(refreshListView != null) {
				// Ends the pull animation; this step runs only when result is true.
				refreshListView.onRefreshComplete();
			}
		}
	}
	@Override
	public void onRoomPicUpdated(boolean result, int roomId, KRoom kRoom) {
		
	}

	@Override
	public void onCachedHotRoomsLoaded(boolean result, ArrayList<KRoom> cachedItems) {
	}

	@Override
	public void onHotMusicLoaded(boolean result, ArrayList<Song> hotSongs, int limits) {

	}

	@Override
	public void onLimitChecked(boolean result, int limits) {

	}

}
