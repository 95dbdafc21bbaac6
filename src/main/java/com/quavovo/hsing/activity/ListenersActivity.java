/*
 * Lists who listened to songs, in one of two modes chosen by the from_activity extra. Mode 1 shows
 * listeners of the current user's songs in a linear list, and mode 2 shows listeners of one song
 * id in a three-column staggered grid. Data comes from ListenHistoryManager, which this activity
 * registers with in onCreate and leaves in onDestroy. Its callbacks fill listeners or
 * gridListeners and update the today and total counters. VIP users get every row, with paging in
 * batches of 20 through saved cursors; other users see at most three rows and an upgrade prompt.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ListenPersonAdapter;
import com.quavovo.hsing.adapter.ListenerAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class ListenersActivity extends BasicActivity implements View.OnClickListener, OnIntPairListener, OnSimpleListener, ListenHistoryManager.ListenHistoryListener {

	/**
	 * Defaults to 1 when the extra is absent. A value other than 1 or 2 matches no case in
	 * setupByType, so neither list is set up or loaded.
	 */
	private int fromActivity;//来源
	private TextView todayListenersText;//今日听众数
	private TextView totalListenersText;//总听众数
	private RelativeLayout songLayout;
	private RelativeLayout thisSongLayout;
	private RelativeLayout mySongLayout;
	private RecyclerView listenerListView;
	private RecyclerView gridListView;
	private LinearLayout openVipTipLayout;//开通VIP提示
	private Button openVipButton;//开通VIP按钮

	private NoDataView2 noDataView;

	private boolean isVip;
	private boolean isPaging;//是否首次、分页标识。false：首次；true：分页
	/**
	 * Each cursor comes from the last successful callback for its mode and is sent back to request
	 * the next page. 0 means start from the beginning.
	 */
	private long todayCursor = 0;
	private long totalCursor = 0;
	private int songId;
	/**
	 * The current user's musicAmount, captured in loadTodayListeners. Zero changes the empty-state
	 * text and the handling of an empty first page.
	 */
	private int musicAmount;
	private LoadingDialog loadingDialog;

	//获取我的歌曲收听历史
	private ArrayList<ListenerItem> listeners;
	private ListenerAdapter listenerAdapter;

	//获取指定歌曲收听历史
	private ArrayList<ListenerItem> gridListeners;
	private ListenPersonAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listeners);
		
		// Registered before any load starts, so ListenHistoryManager callbacks reach this
		// instance.
		ListenHistoryManager.getInstance().addListener(this);
		
		// Views must be bound before initContent toggles the layouts and attaches the lists.
		initViews();
		initFromIntent();
		initContent();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops further ListenHistoryManager callbacks to a destroyed screen.
		ListenHistoryManager.getInstance().removeListener(this);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void initFromIntent() {
		fromActivity = getIntent().getIntExtra("from_activity", 1);
		if(fromActivity == 1){
			ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.listener_of_my_song,backListener);
		}else if(fromActivity == 2){
			songId = getIntent().getIntExtra("song_id", 0);
			ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.listener_of_this_song,backListener);
		}
	}
	
	private void initContent(){
		setupByType();
	}
	
	private void setupByType(){
		// VIP status is read once here and then used by the list setup and by every callback.
		isVip = UserInfoManager.getInstance().getCurrentUser().isVip();
		switch(fromActivity){
			case 1:
				mySongLayout.setVisibility(View.VISIBLE);
				thisSongLayout.setVisibility(View.GONE);
				initListenerList();
				// Cursor 0 marks the first load, not a page request.
				loadTodayListeners(0);
				break;
			case 2:
				thisSongLayout.setVisibility(View.VISIBLE);
				mySongLayout.setVisibility(View.GONE);
				initGridList();
				loadThisSongListeners(0);
				break;
		}
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		noDataView = (NoDataView2) findViewById(R.id.no_data_view);
		noDataView.setNoDataText(R.string.listen_song_empty);
		noDataView.showNoData();
		noDataView.setOnClickListener(this);
		todayListenersText = (TextView) findViewById(R.id.today_listeners_tv);
		totalListenersText = (TextView) findViewById(R.id.total_listeners_tv);
		songLayout = (RelativeLayout) findViewById(R.id.listener_song_rlayout);
		thisSongLayout = (RelativeLayout) findViewById(R.id.listener_this_song_rlayout);
		mySongLayout = (RelativeLayout) findViewById(R.id.listener_my_song_rlayout);
		listenerListView = (RecyclerView) findViewById(R.id.listener_list_rv);
		gridListView = (RecyclerView) findViewById(R.id.listener_grid_rv);
		openVipButton = (Button) findViewById(R.id.open_vip_btn);
		openVipTipLayout = (LinearLayout) findViewById(R.id.open_vip_tip_llayout);
	}

	private void initListeners() {
		openVipButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_vip_btn:
			Intent intent = new Intent(this, BaseWebViewActivity.class);
			intent.putExtra("base_webview_url", ApiUrls.joinVipUrl);
			this.startActivity(intent);
			break;
		// The empty or failed view is tapped to retry, resuming from the saved cursor of the
		// current mode.
		case R.id.no_data_root_layout:
			noDataView.hide();
			if(fromActivity == 1){
				loadTodayListeners(todayCursor);
			}else if(fromActivity == 2){
				loadThisSongListeners(totalCursor);
			}
			break;
		}
	}
	
	/** 初始化我的歌曲收听历史列表 */
	private void initListenerList(){
		listeners = new ArrayList<ListenerItem>();
		listenerAdapter = new ListenerAdapter(this, listeners);
		listenerAdapter.setOnIntPairListener(this);
		listenerAdapter.setListener(this);
		        
		// VIP users have the upgrade prompt hidden; everyone else sees it above the list.
		if (isVip) {
			openVipTipLayout.setVisibility(View.GONE);
		} else {
			openVipTipLayout.setVisibility(View.VISIBLE);
		}
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		listenerListView.setLayoutManager(layoutManager);
		listenerListView.setItemAnimator(null);
		listenerListView.setHasFixedSize(true);
		listenerListView.setAdapter(listenerAdapter);
	}
	
	/** 初始化指定歌曲收听历史网格 */
	private void initGridList(){
		gridListeners = new ArrayList<>();
		gridAdapter = new ListenPersonAdapter(this, gridListeners);
		gridAdapter.setOnIntPairListener(this);
		gridAdapter.setListener(this);
		
		// Three columns stacked vertically.
		StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		if (isVip) {
			openVipTipLayout.setVisibility(View.GONE);
		} else {
			openVipTipLayout.setVisibility(View.VISIBLE);
		}
        gridListView.setScrollbarFadingEnabled(false);
		gridListView.setLayoutManager(layoutManager2);
		gridListView.setItemAnimator(null);
		gridListView.setHasFixedSize(true);
		gridListView.setAdapter(gridAdapter);
	}
	
	/** 加载今日听众列表 */
	private void loadTodayListeners(long cursor){
		// Example: cursor 0 gives isPaging false, and any non-zero cursor gives true. The
		// callbacks use this to decide between replacing and appending rows.
		isPaging = cursor == 0 ? false : true;
		musicAmount = UserInfoManager.getInstance().getCurrentUser().musicAmount;
		// A user with no published works gets the no-work text instead of the loading dialog, but
		// the load below still runs.
		if (musicAmount == 0) {
			noDataView.setNoDataText(R.string.you_didnt_public_work);
			noDataView.showNoData();
		}else {
			showLoading();
		}
		// The first load asks the manager for its cached listeners; later pages request from the
		// given cursor.
		if(isPaging){
			ListenHistoryManager.getInstance().requestListenHistory(cursor);
		}else {
			ListenHistoryManager.getInstance().notifyCachedListeners();
		}
	}
	
	/** 加载指定歌曲听众列表 */
	private void loadThisSongListeners(long cursor){
		isPaging = cursor == 0 ? false : true;
		// When offline, no request is made and load-failed plus a toast are shown. isPaging has
		// already been updated.
		if(NetworkUtils.isNetworkConnected()){
			showLoading();
			ListenHistoryManager.getInstance().requestSongListenHistory(songId, cursor);
		}else {
			noDataView.showLoadFailed();//加载失败
			//弹出网络连接错误提示
			ToastUtils.show(HSingApplication.getInstance(),R.string.net_is_invalid_tip);
		}
	}
	
	@Override
	public void onIntPair(int code, int value) {
		switch (code) {
		case R.id.total_rlayout://点击了我的听众列表item
			Intent it1 = new Intent(ListenersActivity.this, UserSpaceActivity.class);
			it1.putExtra("uid", listeners.get(value).getUid());
			ActivityNavigator.startActivitySafely(this, it1);
			break;
		case R.id.total_llayout://点击了指定歌曲听众网格item
			Intent it2 = new Intent(ListenersActivity.this, UserSpaceActivity.class);
			it2.putExtra("uid", gridListeners.get(value).getUid());
			ActivityNavigator.startActivitySafely(this, it2);
			break;
		// For this view the list used depends on the mode. In any other mode the intent is sent
		// without a song id.
		case R.id.item_listener_nick_tv://听了“歌曲名字”
			Intent it3 = new Intent(ListenersActivity.this, FriendsSongActivity.class);
			if(fromActivity == 1){
				it3.putExtra("extra_song_id", listeners.get(value).getSongid());
			}else if(fromActivity == 2){
				it3.putExtra("extra_song_id", gridListeners.get(value).getSongid());
			}
			ActivityNavigator.startActivitySafely(this, it3);
			break;
		}
	}
	
	@Override
	public void onSimple() {
		// Load-more callback from the adapters: continues from the saved cursor of the current
		// mode.
		if(fromActivity == 1){
			loadTodayListeners(todayCursor);//分页加载我的收听历史
		}else if(fromActivity == 2){
			loadThisSongListeners(totalCursor);//分页加载指定歌曲收听历史
		}
	}

	@Override
	public void onListenHistoryLoaded(boolean status, int listenNum,
			int totalListens, ArrayList<ListenerItem> listeners) {
		if(isFinishing()){
			return;
		}
		// Only mode 1 uses this cached result. Rows are replaced, never appended.
		if(status && fromActivity == 1){
			hideLoading();
			//更新相关信息
			todayListenersText.setText(String.format(HSingApplication.getInstance().getString(R.string.today_listen_num_s), 
					TextFormatUtils.formatCount(listenNum)));
			totalListenersText.setText(String.format(HSingApplication.getInstance().getString(R.string.total_listen_num_s), 
					TextFormatUtils.formatCount(totalListens)));
			int listenerNum = listeners.size();
			this.listeners.clear();
			if(isVip){
				Log.i("TEST","cache   "+this.listeners.size()+" : "+listeners.size());
				this.listeners.addAll(listeners);
			}else {
				// Non-VIP users keep only the first three rows; for example, 8 rows become 3 and 2
				// rows stay 2.
				if(listenerNum >= 3){
					for(int i = 0; i < 3; i++){
						this.listeners.add(listeners.get(i));
					}
				}else {
					for(int i = 0; i < listenerNum; i++){
						this.listeners.add(listeners.get(i));
					}
				}
			}
			if(this.listeners.size() > 0){
				noDataView.hide();
			}
			listenerAdapter.notifyDataSetChanged();
		}
		// After the cached rows, a fresh first page is requested whenever online, even when the
		// cached result failed. When offline, a failed result shows load-failed, and a toast
		// appears either way.
		if(NetworkUtils.isNetworkConnected()) {
			ListenHistoryManager.getInstance().requestListenHistory(0);
		} else {
			if(!status) {
				hideLoading();
				noDataView.showLoadFailed();
			}
			ToastUtils.show(HSingApplication.getInstance(),R.string.net_is_invalid_tip);
		}
	}

	@Override
	public void onMyListenHistory(int listenNum, int totalListens,
			boolean status, long cursor, ArrayList<ListenerItem> listeners) {
		if(isFinishing()){
			return;
		}
		// The dialog is hidden on every callback, including failures and results for the other
		// mode.
		hideLoading();
		if(status && fromActivity == 1){
			//更新相关信息
			todayListenersText.setText(String.format(HSingApplication.getInstance().getString(R.string.today_listen_num_s), 
					TextFormatUtils.formatCount(listenNum)));
			totalListenersText.setText(String.format(HSingApplication.getInstance().getString(R.string.total_listen_num_s), 
					TextFormatUtils.formatCount(totalListens)));
			int listenerNum = listeners.size();
			// A first page under 20 rows hides the footer because nothing more is expected. A
			// paged load always shows it.
			if(!isPaging){
				//每次请求20条，少于20则隐藏加载更多布局
				if(listenerNum < 20){
					listenerAdapter.setFooterHidden(true);
				}
			}else {
				listenerAdapter.setFooterHidden(false);
			}
			// An empty first page shows the empty text and stops paging when the user has
			// published works. When the user has none, the view is hidden instead.
			if(listenerNum == 0){
				if(!isPaging){
					if (musicAmount != 0) {
						noDataView.setNoDataText(R.string.listen_song_empty);
						noDataView.showNoData();
						listenerAdapter.setLoadMoreEnabled(false);
					}else {
						noDataView.hide();
					}
				}
			}else {
				//有数据隐藏空视图
				noDataView.hide();
				// For VIP users, the first page replaces the rows and later pages append. A batch
				// of 20 keeps load-more on, while 13 turns it off.
				if(isVip){
					if (!isPaging) {
						this.listeners.clear();
					}
					Log.i("TEST",this.listeners.size()+" : "+listeners.size());
					this.listeners.addAll(listeners);
					if(listenerNum < 20){
						listenerAdapter.setLoadMoreEnabled(false);
					}else {
						listenerAdapter.setLoadMoreEnabled(true);
					}
				}else {
					listenerAdapter.setLoadMoreEnabled(false);
					this.listeners.clear();
					if(listenerNum >= 3){
						for(int i = 0; i < 3; i++){
							this.listeners.add(listeners.get(i));
						}
					}else {
						for(int i = 0; i < listenerNum; i++){
							this.listeners.add(listeners.get(i));
						}
					}
					// Height example: 2 rows give 2 × 59.33 + 8 = 126.66 dp, and 5 rows are capped
					// at 3, giving 185.99 dp, before dpToPxLegacy converts the value.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) songLayout.getLayoutParams();
					params.height = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), ((listenerNum > 3 ? 3 : listenerNum) * 59.33f + 8));
					songLayout.setLayoutParams(params);
				}
			}
			listenerAdapter.notifyDataSetChanged();
			// The cursor is saved only on a successful mode-1 result, so a failed page retries
			// from the same place.
			this.todayCursor = cursor;
		}
	}

	@Override
	public void onSongListenHistory(int songId, int listenNum,
			int totalListens, boolean status, long cursor,
			ArrayList<ListenerItem> listeners) {
		if(isFinishing()){
			return;
		}
		hideLoading();
		// The song id must also match, so results for a different song are ignored.
		if(status && fromActivity == 2 && this.songId == songId){
			//更新相关信息
			todayListenersText.setText(String.format(HSingApplication.getInstance().getString(R.string.today_listen_num_s), 
					TextFormatUtils.formatCount(listenNum)));
			totalListenersText.setText(String.format(HSingApplication.getInstance().getString(R.string.total_listen_num_s), 
					TextFormatUtils.formatCount(totalListens)));
			int listenerNum = listeners.size();
			//每次请求20条，少于20则隐藏加载更多布局
			if(listenerNum < 20){
				// Unlike mode 1, footer visibility depends only on the batch size, whether paging
				// or not.
				gridAdapter.setFooterHidden(true);
			}else {
				gridAdapter.setFooterHidden(false);
			}
			if(listenerNum == 0){
				if(!isPaging){
					noDataView.setNoDataText(R.string.listen_song_empty);
					noDataView.showNoData();
					gridAdapter.setLoadMoreEnabled(false);
				}
			}else {
				// For VIP users, the first page replaces the grid and later pages append. A batch
				// of 20 keeps load-more on.
				if(isVip){
					if(!isPaging){
						this.gridListeners.clear();
					}
					this.gridListeners.addAll(listeners);
					if(listenerNum < 20){
						gridAdapter.setLoadMoreEnabled(false);
					}else {
						gridAdapter.setLoadMoreEnabled(true);
					}
				}else {
					gridAdapter.setLoadMoreEnabled(false);
					this.gridListeners.clear();
					if(listenerNum >= 3){
						for(int i = 0; i < 3; i++){
							this.gridListeners.add(listeners.get(i));
						}
					}else {
						for(int i = 0; i < listenerNum; i++){
							this.gridListeners.add(listeners.get(i));
						}
					}
					// The non-VIP grid area is fixed at 215 dp whatever the row count.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) songLayout.getLayoutParams();
					params.height = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 215f);
					songLayout.setLayoutParams(params);
					gridListView.setScrollbarFadingEnabled(false);
                }
			}
			// The empty view is hidden only when the grid actually holds rows.
			if(gridListeners.size() > 0){
				noDataView.hide();
			}
			gridAdapter.notifyDataSetChanged();
			// Saved only on a successful, matching mode-2 result.
			this.totalCursor = cursor;
		}
	}

	/**
	 * Required by ListenHistoryListener. This screen takes no action on permission,
	 * new-listen-count or purchase callbacks.
	 */
	@Override
	public void onPermissionChecked(boolean status, boolean canBuyMusic,
			int remainingTime, int price) {
	}

	@Override
	public void onNewListenNum(boolean status, int newListenNum, int totalNum) {
	}

	@Override
	public void onBuyMusicResult(boolean status, boolean result, int price,
			int remainingTime) {
	}

	private void hideLoading() {
		// onDestroy sets loadingDialog to null, and this check keeps later callbacks from
		// dereferencing it.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void showLoading() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}
}
