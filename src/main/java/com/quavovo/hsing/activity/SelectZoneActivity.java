/*
 * Shows the zones returned by a GetZoneList request in two grids of clickable tiles and lets the
 * user choose one. With extra_type 1, the default, it edits the current user's zone: picking a
 * tile enables a Save item that runs UserInfoUpdateTask, and event 401 reports the outcome. With
 * type 2 it is a picker that highlights the zone passed in extra_name and returns the chosen name
 * as an activity result. fillGrids expects zones and zoneCount to be filled first. Each tile's
 * view id is its index into zones, which onClick and selectZone rely on.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.UserInfoUpdateTask;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class SelectZoneActivity extends BasicActivity implements View.OnClickListener,AdapterView.OnItemClickListener, EventDispatcher.EventListener{


	/**
	 * A tile's view id is its index in this list.
	 */
	ArrayList<Zone> zones;

	/**
	 * The first zoneCount entries go into the first grid and the rest into the second.
	 */
	int zoneCount;
	int extraCount;
	private TextView hsingTv;
	private TextView belongTv;
	private TextView belongTitleTv;
	private TextView twTitleTv;
	private TextView otherTitleTv;
	private GridLayout twGrid;
	private GridLayout otherGrid;

	/**
	 * Read only outside type 1. When it is null, the top hsing tile is drawn as the current
	 * choice, and that tile also returns null.
	 */
	private String initialZone;
	private String userZone;
	private View selectedView;
	private MenuItem doneMenuItem;
	/**
	 * Stays -1 until a tile is picked. The Save item is disabled until then, so the
	 * zones.get(selectedIndex) in onOptionsItemSelected only runs with a valid index.
	 */
	private int selectedIndex = -1;
	private int pageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_zone);
		pageType = getIntent().getIntExtra("extra_type", 1);
		if(pageType==1){
			// Only the editing mode listens for the save result, event 401.
			EventDispatcher.getInstance().subscribe(this, 401);
			ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.zone, backListener);
		} else {
			initialZone = getIntent().getStringExtra("extra_name");
			ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.select_zone_rank, backListener);
		}
		initViews();
		loadZones();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the type-1-only subscription made in onCreate.
		if(pageType==1){
			EventDispatcher.getInstance().unsubscribe(this);
			LoadingDialog2.dismiss();
		}
	}

	private void initViews(){
		zones = new ArrayList<Zone>();
		hsingTv = (TextView) findViewById(R.id.activity_select_zone_hsing_tv);
		hsingTv.setOnClickListener(this);
		if(initialZone==null){
			hsingTv.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
			hsingTv.setTextColor(getResources().getColor(R.color.orange));
		}
		belongTv = (TextView) findViewById(R.id.activity_select_zone_belong_tv);
		belongTv.setOnClickListener(this);
		userZone = UserInfoManager.getInstance().getCurrentUser().zone;
		belongTv.setText(userZone);
		// The user's own zone tile is highlighted when it matches the zone passed in.
		if(userZone!=null && userZone.equals(initialZone)){
			belongTv.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
			belongTv.setTextColor(getResources().getColor(R.color.orange));
		}
		belongTitleTv = (TextView) findViewById(R.id.activity_select_zone_title_belong).findViewById(R.id.include_title_tv);
		twTitleTv = (TextView) findViewById(R.id.activity_select_zone_title_tw).findViewById(R.id.include_title_tv);
		otherTitleTv = (TextView) findViewById(R.id.activity_select_zone_title_other).findViewById(R.id.include_title_tv);
		// In editing mode only the two zone grids are shown.
		if(pageType==1){
			hsingTv.setVisibility(View.GONE);
			belongTv.setVisibility(View.GONE);
			findViewById(R.id.activity_select_zone_title_belong).setVisibility(View.GONE);
		}
		twGrid = (GridLayout) findViewById(R.id.activity_select_zone_grid_tw);
		otherGrid = (GridLayout) findViewById(R.id.activity_select_zone_grid_other);
	}

	final void fillGrids(){
		belongTitleTv.setText(R.string.your_zone);
		twTitleTv.setText(R.string.tw_zone);
		otherTitleTv.setText(R.string.other_zone);
		int width = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),97.33f);
		int height = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),35.33f);
		int leftRightMargin = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),7.0f);
		int topBottomMargin = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),3.0f);
		// Splits the zones by index. For example, with 10 zones and a zoneCount of 4, indexes 0 to
		// 3 go into twGrid and 4 to 9 into otherGrid.
		for(int i=0;i<zoneCount;i++){
			Zone zone = zones.get(i);
			TextView zoneView = createZoneView(zone, i);
			if(pageType==1) markSelected(zone, zoneView);
			GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
			twGrid.addView(zoneView, layoutParams);
		}
		for(int i=zoneCount;i<zones.size();i++){
			Zone zone = zones.get(i);
			TextView zoneView = createZoneView(zone, i);
			if(pageType==1) markSelected(zone, zoneView);
			GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
			otherGrid.addView(zoneView, layoutParams);
		}
	}

	private void markSelected(Zone zone, TextView zoneView) {
		if(userZone!=null){
			// The comparison trims both names. selectedView keeps the matching tile so the next
			// tile click can reset its background.
			if(userZone.trim().equals(zone.name.trim())){
				selectedView = zoneView;
				selectedView.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
				zoneView.setTextColor(getResources().getColor(R.color.orange));
			}
		}
	}

	private TextView createZoneView(Zone zone,int index) {
		TextView zoneView = new TextView(this);
		zoneView.setGravity(Gravity.CENTER);
		zoneView.setTextColor(getResources().getColor(R.color.black));
		zoneView.setText(zone.name);
		// zone.name must be non-null here, since equals is called on it.
		if(zone.name.equals(initialZone)){
			zoneView.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
			zoneView.setTextColor(getResources().getColor(R.color.orange));
		} else {
			zoneView.setBackgroundResource(R.drawable.shape_lightgray_btn_normal);
		}
		zoneView.setTextSize(13.33f);
		zoneView.setOnClickListener(this);
		// The index becomes the view id, which onClick's default branch passes to selectZone.
		zoneView.setId(index);
		return zoneView;
	}

	private void loadZones(){
		if(NetworkUtils.isNetworkConnected()){
			// The loading dialog is shown before the request starts. The result arrives through
			// ZoneListCallback.
			LoadingDialog2.show(this, R.string.loading);
			requestZoneList();
		} else {
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		}
	}

	private void requestZoneList(){
		RequestParams params = new RequestParams();
		params.put("action", "GetZoneList");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, new ZoneListCallback(this), 0, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(pageType==1){
			doneMenuItem = menu.add(0, R.id.done_menu_id, 0, R.string.save);
			MenuItemCompat.setShowAsAction(doneMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			// Stays disabled until selectZone enables it after a tile click.
			doneMenuItem.setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				finish();
				return super.onOptionsItemSelected(item);
			case R.id.done_menu_id:
				if(pageType==1){
					Zone zone = zones.get(selectedIndex);
					// Choosing the zone the user already has closes the screen without sending any
					// request.
					if(zone.name!=null && zone.name.equals(userZone)){
						finish();
						break;
					}
					LoadingDialog2.show(this, R.string.saving, false);
					// The outcome arrives as event 401 with payload 3, which onEvent handles.
					new UserInfoUpdateTask(3, "zone", zone.id, zone.name).execute();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectZone(position, true);
	}

	/**
	 * When sayGoodOnServer is false, only the check flags change. Both calls pass true.
	 */
	private void selectZone(int position,boolean sayGoodOnServer){
		// Clearing the previous flag keeps at most one zone with mIsCheck set.
		if(selectedIndex >= 0){
			zones.get(selectedIndex).mIsCheck = false;
		}
		selectedIndex = position;
		zones.get(position).mIsCheck = true;
		// In type 1 this enables Save. In type 2 it returns at once, and any other type only
		// updates the flags.
		if(sayGoodOnServer){
			if(pageType==1) doneMenuItem.setEnabled(true);
			else if(pageType==2) returnZone(zones.get(position).name);
		}
	}

	private void returnZone(String zoneFromView){
		Intent intent = new Intent();
		intent.putExtra("extra_name",zoneFromView);
		intent.putExtra("requestCode",1);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onEvent(EventDispatcher.Event event) {
		if(!isFinishing()){
			switch (event.id){
				case 401:
					LoadingDialog2.dismiss();
					if(!event.showErrorIfAny()){
						// The payload is an Integer, and only 3 is handled. cacheHit separates a
						// successful save, which closes the screen, from a network failure, which
						// shows a toast.
						int what = (Integer)event.payload;
						if(what==3){
							if(event.cacheHit){
								ToastUtils.show(this, R.string.modify_success);
								finish();
							} else {
								ToastUtils.show(this, R.string.net_is_invalid_tip);
							}
						}
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_select_zone_hsing_tv:
				v.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
				returnZone(null);
				break;
			case R.id.activity_select_zone_belong_tv:
				v.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
				returnZone(UserInfoManager.getInstance().getCurrentUser().zone);
				break;
			default:
				// Grid tiles reach this branch. The old tile's highlight is reset before the new
				// one is marked and remembered.
				if(selectedView!=null) selectedView.setBackgroundResource(R.drawable.shape_lightgray_btn_normal);
				v.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
				selectZone(v.getId(), true);
				selectedView = v;
				break;
		}
	}

}
