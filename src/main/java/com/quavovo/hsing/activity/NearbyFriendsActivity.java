/*
 * Shows a pull-to-refresh list of nearby users found by a native position query, with an optional
 * gender filter. Location fixes from LocationUtil set the query options and run
 * LocateInterface.executePosQuery. Results come back as JSON in onText, which builds NearbyFriend
 * rows, attaches a UserInfo to each uid and posts the page to handler3 with a code. Unfiltered
 * results are mirrored into HSingApplication.nearbyFriends so that onStart can show a list at
 * once. The last successful JSON is also kept in shared preferences and replayed when the views
 * are set up.
 */
package com.quavovo.hsing.activity;

import JNI.pack.LocateInterface;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.NearbyFriendAdapter;
import com.quavovo.hsing.event.ImSessionListener;
import com.quavovo.hsing.event.LocateQueryEventDispatcher;
import com.quavovo.hsing.model.NearbyFriend;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.LocationUtil;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.ListDialogs.ListItem;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives list taps, query results through onCode and onText, and location fixes or errors.
 */
public class NearbyFriendsActivity extends BasicActivity implements
		AdapterView.OnItemClickListener,ImSessionListener ,LocationUtil.LocationCallback {

	/**
	 * Rows shown by the adapter, which is built on this same list, so it is cleared and refilled
	 * in place and then notifyDataSetChanged is called.
	 */
	ArrayList<NearbyFriend> nearbyFriends;
	NearbyFriendAdapter adapter;
	TextView noServiceButton;
	LoadingDialog loadingDialog;
	PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Scratch buffer for onText. It is cleared on entry and again after each page has been copied
	 * into a handler message.
	 */
	ArrayList<NearbyFriend> friends;
	MenuItem filterMenuItem;
	NoDataView2 noDataView;
	/**
	 * Coordinates kept from the last fix, or taken from the application on failure; refreshNearby
	 * queries with them.
	 */
	double latitude;
	double longitude;
	/**
	 * Page passed to executePosQuery. Zero means a fresh list, which onText treats as replacing
	 * the cached results.
	 */
	int pageIndex = 0;
	private FrameLayout leftTitleLayout, rightTitleLayout;
	private LocationUtil locator;
	private final double EARTH_RADIUS = 6378137.0;
	ActionMenu filterDialog = null;
	/**
	 * Passed as the last query option; the application cache is only written while this is 0.
	 */
	int genderFilter =0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_frd);
		ToolbarUtils.setBackTitleRes(getToolbar(),this, R.string.near_song_friends,backListener);
		// Registers for query results; the matching removal is in onDestroy.
		LocateQueryEventDispatcher.getInstance().addListener(this);
		locator = LocationUtil.getInstance(this);
		locator.addListener(this);
		// reports this user's own position, so others find them nearby
		locator.addListener(LocateQueryEventDispatcher.getInstance());
		// The lists and the adapter must exist before onRetry, which attaches the adapter and may
		// replay stored JSON through onText.
		nearbyFriends = new ArrayList<NearbyFriend>();
		friends = new ArrayList<NearbyFriend>();
		onStopped();
		adapter = new NearbyFriendAdapter(nearbyFriends, NearbyFriendsActivity.this);
		onRetry();
		// Runs a first query for page 0 before any location fix arrives, using whatever options
		// were already set.
		onEmojiClick();
		if (!NetworkUtils.isNetworkConnected()) {
			ToastUtils.show(this, R.string.no_net);
		}
	}

	private void onEmojiClick() {
		LocateInterface.executePosQuery(pageIndex);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		filterMenuItem = menu.add(0,
				R.id.filter_id, 0,
				R.string.filter_id);
		MenuItemCompat.setShowAsAction(filterMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// The filter action is enabled only while there are rows to filter.
		if (nearbyFriends != null && !nearbyFriends.isEmpty()) {
			filterMenuItem.setEnabled(true);
		} else {
			filterMenuItem.setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				this.finish();
				break;
			}
			case R.id.filter_id: {
				showFilterDialog();
				break;
			}
			default: {
			}
		}
		return true;
	}

	private void onStopped() {
		loadingDialog = new LoadingDialog(this);
		// The loading dialog can be closed with back or by tapping outside it.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
	}

	private void onRetry() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.nearby_listview);
		listView = refreshListView.getRefreshableView();
		refreshListView.setPullToRefreshOverScrollEnabled(false);
		// Mode.BOTH lets both pull-down and pull-up reach NearbyFriendsRefreshListener.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		noDataView = (NoDataView2) findViewById(R.id.no_service_tv);
		noServiceButton = (TextView) findViewById(R.id.no_service_btn);
		noServiceButton.setOnClickListener(new NearbyFriendsLocationSettingsListener(NearbyFriendsActivity.this));
		listView.setOnItemClickListener(NearbyFriendsActivity.this);
		listView.setAdapter(adapter);
		// Pauses image loading while scrolling and while flinging.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		refreshListView.setOnRefreshListener(new NearbyFriendsRefreshListener(NearbyFriendsActivity.this));
		// Replays the last stored successful response, so the list is filled before a new query
		// returns.
		String local = SharedPrefUtil.getInstance().getString3("save_local_date", null);
		if(local != null) {
			onText(local);
		}
	}

	private void showFilterDialog() {
		// Builds four entries: two with gender icons, one for all, and one for cancel with icon id
		// -1. The choice is handled by NearbyFilterItemClickListener.
		List<ListItem> mList = new ArrayList<>();
		mList.add(new ListItem(getString(R.string.search_boy)    , true, R.drawable.login_ic_man));
		mList.add(new ListItem(getString(R.string.search_gril)    , true, R.drawable.login_ic_woman));
		mList.add(new ListItem(getString(R.string.search_all)     , false, 0));
		mList.add(new ListItem(getString(R.string.cancel)         , false, -1));
		filterDialog = ListDialogs.createListDialog(NearbyFriendsActivity.this, mList,
				new NearbyFilterItemClickListener(NearbyFriendsActivity.this));
		filterDialog.show();
	}

	private View getLeftTitle(int iconid) {
		// The layout is built on first use and the same instance is returned afterwards, so a
		// later iconid is ignored.
		if (leftTitleLayout == null) {
			leftTitleLayout = new FrameLayout(getApplicationContext());
			TextView tv = createTitleText(iconid);
			leftTitleLayout.addView(tv);
		}
		return leftTitleLayout;
	}

	final View getRightTitle(int iconid) {
		if (rightTitleLayout == null) {
			rightTitleLayout = new FrameLayout(getApplicationContext());
			TextView tv = createTitleText(iconid);
			rightTitleLayout.addView(tv);
		}
		return rightTitleLayout;
	}

	private TextView createTitleText(int iconid) {
		final TextView tv = ToolbarUtils.createTitleView(getToolbar(),getString(R.string.near_song_friends), 0);
		android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		tv.setLayoutParams(lp);
		// Sets bounds to the drawable's minimum size; setCompoundDrawables needs them to draw the
		// icon to the right of the text, 6dp away.
		Drawable myIcon = getResources().getDrawable(iconid);
		myIcon.setBounds(0, 0, myIcon.getMinimumWidth(),myIcon.getMinimumHeight());
		tv.setCompoundDrawables(null, null, myIcon, null);
		tv.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(getApplicationContext(), 6.0F));
		return tv;
	}

	final void refreshNearby() {
		// Resets to page 0 and empties the visible list, then queries again with the stored
		// coordinates and the current genderFilter.
		pageIndex = 0;
		nearbyFriends.clear();
		adapter.notifyDataSetChanged();
		LocateInterface.setPosQueryOpt(latitude, longitude, 10000,
				24 * 60, 20, genderFilter);
		LocateInterface.executePosQuery(pageIndex);
		AppLog.info("location=======","LocateQueryEventDispatcher executePosQuery");
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	private boolean hasCachedFriends() {
		return HSingApplication.getInstance().nearbyFriends != null
				&& HSingApplication.getInstance().nearbyFriends.size() > 0;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
		// Position i is shifted down by one to index nearbyFriends.
		if(nearbyFriends != null && nearbyFriends.size() > (i - 1)) {
			NearbyFriend nearbyFriend = nearbyFriends.get(i - 1);
			if(nearbyFriend != null) {
				Intent intent = new Intent(NearbyFriendsActivity.this, UserSpaceActivity.class);
				intent.putExtra("uid", nearbyFriend.uid);
				ActivityNavigator.startActivitySafely(NearbyFriendsActivity.this, intent);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Shows cached results at once if there are any. Otherwise it hides the empty state and
		// shows the loading dialog until a result or an error arrives.
		if (hasCachedFriends()) {
			nearbyFriends.clear();
			nearbyFriends.addAll(HSingApplication.getInstance().nearbyFriends);
			adapter.notifyDataSetChanged();
		} else {
			noDataView.hide();
			noServiceButton.setVisibility(View.GONE);
			loadingDialog.show();
		}
		// Asks for a fresh fix on every start; onStop stops locating again.
		locator.requestLocation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		locator.stopLocating();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		filterDialog = null;
		LocateQueryEventDispatcher.getInstance().removeListener(this);
		locator.removeListener(this);
	}

	@Override
	public void onCode(int i) {
		// Only code 2 is acted on, and NearbyFriendsDismissTask is posted to the UI thread.
		if(i == 2) {
			runOnUiThread(new NearbyFriendsDismissTask(NearbyFriendsActivity.this));
		}
	}

	@Override
	public void onError(String s) {
	}

	/**
	 * Bound to the main looper, so pages parsed in onText reach the UI thread whatever thread
	 * delivered them.
	 */
	Handler handler3 = new NearbyFriendsHandler(this, Looper.getMainLooper());

	@Override
	public synchronized void onText(String jsonString) {
		try {
			friends.clear();
			JSONObject headers = new JSONObject(jsonString);
			int result = headers.getInt("result");
			// Only result 0 is parsed and stored. Any other result sends code 1, as an empty page
			// does.
			if (result == 0) {
				SharedPrefUtil.getInstance().putString3("save_local_date", jsonString);
				String users = headers.getString("user_list");
				JSONArray users_array = new JSONArray(users);
				JSONObject user = null;
				ArrayList<Integer> uids = new ArrayList<>();
				for (int j = 0; j < users_array.length(); j++) {
					user = users_array.optJSONObject(j);
					NearbyFriend friend = new NearbyFriend();
					int distance = user.getInt("distance");
					String info = "";
					// Buckets the raw distance: 50 gives "50m"; 450 gives 100+400, which is
					// "500m"; 950 gives "1km".
					if(distance<100){
						info=50+"m";
					}else if(distance<100){
						info=100+"m";
					}else if(distance<900){
						info=100+distance/100*100+"m";
					}else if(distance<1000){
						info="1km";
					}else{
						// For 2345: 2345/1000 is 2, and 2345/100 - 2*10 + 1 is 4, giving "2.4km".
						info=distance/1000+"."+(distance/100-distance/1000*10+1)+"km";
					}
					int refresh_time = user.getInt("refresh_time");
					int uid = user.getInt("uid");
					friend.distance = info;
					friend.refresh_time = refresh_time;
					friend.uid = uid;
					friend.userInfo = null;
					uids.add(uid);
					friends.add(friend);
				}
				if (friends.size() > 0) {
					// Looks up all uids at once; friends with no UserInfo are dropped before the
					// page is posted.
					SparseArray<UserInfo> userinfos = UserInfoManager
							.getInstance().getUserInfos(uids);
					ArrayList<NearbyFriend> needRemove = new ArrayList<>();
					for (NearbyFriend nearbyFriend : friends) {
						UserInfo info = userinfos.get(nearbyFriend.uid);
						if (info == null) {
							needRemove.add(nearbyFriend);
						} else {
							nearbyFriend.userInfo = info;
						}
					}
					friends.removeAll(needRemove);
					// Page 0 replaces the cache and is sent as code 0. Later pages are appended to
					// the cache and sent as code 2.
					if (pageIndex == 0) {
						if(genderFilter == 0) {
							HSingApplication.getInstance().nearbyFriends.clear();
							HSingApplication.getInstance().nearbyFriends.addAll(friends);
						}
						// The message carries a copy, because friends is cleared right after.
						Message page = handler3.obtainMessage(0, new ArrayList<NearbyFriend>(friends));
						friends.clear();
						handler3.sendMessage(page);
					} else {
						if(genderFilter == 0) {
							HSingApplication.getInstance().nearbyFriends.addAll(friends);
						}
						Message page = handler3.obtainMessage(2, new ArrayList<NearbyFriend>(friends));
						friends.clear();
						handler3.sendMessage(page);
					}
				} else {
					// No usable friends sends code 1, and a JSON failure sends code 3.
					handler3.sendEmptyMessage(1);
				}
			} else {
				handler3.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler3.sendEmptyMessage(3);
		}
	}

	@Override
	public void onLocation(Location loc, boolean once) {
		// A fix hides the empty state and reruns the current page query at the new position.
		// Without a fix, the coordinates fall back to the values stored on the application.
		if(loc != null) {
			if (noDataView != null && noServiceButton != null) {
				noDataView.hide();
				noServiceButton.setVisibility(View.GONE);
			}
			LocateInterface.setPosQueryOpt(loc.getLatitude(), loc.getLongitude(),
					10000, 24 * 60, 20, genderFilter);
			LocateInterface.executePosQuery(pageIndex);
			AppLog.info("location=======", "LocateQueryEventDispatcher executePosQuery");
			HSingApplication.getInstance().longitude = latitude = loc.getLatitude();
			HSingApplication.getInstance().latitude = longitude = loc.getLongitude();
		}else{
			latitude= HSingApplication.getInstance().longitude;
			longitude= HSingApplication.getInstance().latitude;
		}
	}

	@Override
	public void onLocationError(int resultCode) {
		latitude= HSingApplication.getInstance().longitude;
		longitude= HSingApplication.getInstance().latitude;
		if (loadingDialog != null) {
			loadingDialog.hide();
		}
		if(!hasCachedFriends()) {
			if (noDataView != null && noServiceButton != null) {
				// Code 0 shows a load failure. Any other code shows the GPS failure text and the
				// button that opens location settings.
				if (resultCode == 0) {
					noDataView.showLoadFailed();
					noServiceButton.setVisibility(View.GONE);
				} else {
					noDataView.setNoDataText(R.string.fail_gps);
					noDataView.showNoData();
					noServiceButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
