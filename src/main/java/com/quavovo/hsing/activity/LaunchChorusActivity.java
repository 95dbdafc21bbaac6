/*
 * Shows a user's chorus works in a paged RecyclerView, filled from events that EventDispatcher
 * delivers to onEvent. At startup a CircleItemsTask runs. A 212 event fills the list and then
 * triggers a fresh MySongRequest from cursor 0, which answers as 213 and replaces the list.
 * onSimple asks for the next page, which answers as 215 and is keyed by the last song id. A
 * separate HTTP call (request id 1) fetches a song count, so that each 211 removal can broadcast
 * the remaining total. When the intent carries a share song id, a delayed Handler message opens
 * the share popup.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongFriendsAdapter2;
import com.quavovo.hsing.cache.CircleItemsTask;
import com.quavovo.hsing.cache.MySongRequest;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.fragment.UserWorksFragment;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.ui.songfriends.SongSharePopup;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchChorusActivity extends BasicActivity implements Handler.Callback, View.OnClickListener
		, EventDispatcher.EventListener, OnSimpleListener, HttpHelper2.ResultCallback {

	private UserInfo userInfo;
	private RecyclerView chorusRecyclerView;
	ArrayList<SongFriendsCircleItem> chorusItems;
	private NoDataView2 noDataView;
	private SongFriendsAdapter2 chorusAdapter;

	private Handler handler;
	private LinearLayoutManager layoutManager;
	/**
	 * Reflects the request value of the last 213 or 215 page: true when it was 20 or more.
	 * onSimple reads it to decide whether to ask for another page.
	 */
	private boolean hasMore = false;
	/**
	 * Set in onSimple when a page is requested and cleared when the 215 result arrives.
	 */
	private boolean isLoadingMore = false;
	ConfirmDialog confirmDialog;
	/**
	 * Index removed from chorusItems when event 211 reports a cache hit. An out-of-range value is
	 * caught and only logged.
	 */
	int deletePosition;
	private SongSharePopup sharePopup;
	private FrameLayout rootLayout;
	private int shareSongId;
	private String shareSongUrl;
	private int shareType;
	private SongFriendsCircleItem shareItem;
	boolean isOwner;
	/**
	 * songCount stays -1 until request id 1 returns status 0, and while it is -1 no count
	 * broadcast is sent. deletedCount counts removals made on this screen, so the broadcast value
	 * is songCount minus deletedCount.
	 */
	private int songCount = -1, deletedCount = 0;

	@Override
	public boolean handleMessage(Message msg) {
		// A delayed message can arrive after finish(). Returning true drops it without touching
		// any views.
		if(isFinishing()) {
			return true;
		}

		switch (msg.what) {
			// Posted 600 ms after initData when a non-zero share song id was passed in.
			case 3: {
				showSharePopup();
				break;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_chorus);

		ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.launch_chorus_title, backListener);

		// Covers every id that onEvent handles and is registered before initData starts the first
		// load. The matching unsubscribe is in onDestroy.
		EventDispatcher.getInstance().subscribe(this, 213, 211, 212, 215, 220, 221, 222, 223);
		// initData must run before initViews, because initViews reads isOwner to pick the adapter
		// mode and wraps the chorusItems list created here.
		initData();
		initViews();

		// Asks the server for the song count with action GetSongCount and type 2. The reply comes
		// back through onResult as request id 1.
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.uid);
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GetSongCount");
		params.put("type", 2);
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 1, null);
	}

	private void initData() {
		// The dialog is dismissed later by the event handlers or by the offline branch in
		// initViews.
		LoadingDialog2.show(this, R.string.loading, true);
		int uid = HSingApplication.getInstance().getUid();
		userInfo = (UserInfo) getIntent().getSerializableExtra("launch_chorus_userinfo");
		shareSongId = getIntent().getIntExtra("extra_share_song_id", 0);//获取分享的歌曲id
		shareSongUrl = getIntent().getStringExtra("extra_share_song_url");//获取分享的歌曲url
		shareType = getIntent().getIntExtra("extra_share_type", 2);//获取分享内容类型
		shareItem = (SongFriendsCircleItem)getIntent().getSerializableExtra("extra_song_item");//获取当前分享歌曲的信息
		// The viewer counts as owner only when the logged-in uid equals the uid of the profile
		// being shown. That flag becomes the adapter's third argument.
		if (uid == userInfo.uid) {
			isOwner = true;
		}

		if (userInfo != null) {
			CircleItemsTask task = new CircleItemsTask(userInfo.uid,2);
			TaskExecutors.getInstance().executeShort(task);
		}

		chorusItems = new ArrayList<>();
		handler = new Handler(this);
		// A share id of 0, the default, means there is nothing to share, so no popup is scheduled.
		if(shareSongId != 0) {
			handler.sendEmptyMessageDelayed(3, 600);
		}
	}

	private void initViews() {
		rootLayout = (FrameLayout) findViewById(R.id.launch_layout);
		chorusRecyclerView = (RecyclerView) findViewById(R.id.launch_chorus_recycler_view);
		initNoDataView();
		if (!NetworkUtils.isNetworkConnected()) {
			ToastUtils.show(HSingApplication.getInstance(), getResources().getString(R.string.net_is_invalid_tip));
			noDataView.showLoadFailed();
			LoadingDialog2.dismiss();
		}

		if (isOwner) {
			chorusAdapter = new SongFriendsAdapter2(chorusItems, 5, true);
		} else {
			chorusAdapter = new SongFriendsAdapter2(chorusItems, 5, false);
		}
		chorusAdapter.setListener(this);
		chorusAdapter.setOnIntPairListener(new LaunchChorusItemListener(this));

		layoutManager = new LinearLayoutManager(this);
		chorusRecyclerView.setLayoutManager(layoutManager);
		chorusRecyclerView.setHasFixedSize(true);
		chorusRecyclerView.setAdapter(chorusAdapter);
	}

	private void initNoDataView() {
		noDataView = (NoDataView2) findViewById(R.id.launch_no_data_view);
		noDataView.setOnClickListener(this);
	}

	private void showSharePopup() {
		// Dismissing any earlier popup first keeps at most one popup on screen.
		if(sharePopup != null) {
			sharePopup.dismiss();
			sharePopup = null;
		}
		// The title is the invite string in 【】 brackets followed by the song name. Privacy items
		// use the privacy invite string instead, and the same title is passed for both title
		// arguments.
		String title = "【"+ getString(R.string.chorus_invite) +"】"+ shareItem.mSong.songName;
		if(shareItem.isPrivacy()) {
			title = "【"+ getString(R.string.chorus_invite_privacy) +"】"+ shareItem.mSong.songName;
		}
		sharePopup = new SongSharePopup(this,shareSongUrl,shareItem.mSong.songName,shareType,title,title,shareItem);
		sharePopup.showAtLocation(rootLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,0,0);
	}

	public void showConfirmDialog() {
		// Built once and reused. show is skipped while the dialog is already visible, so repeated
		// taps do not stack dialogs.
		if (confirmDialog == null) {
			confirmDialog = createConfirmDialog(LaunchChorusActivity.this);
		}
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	private ConfirmDialog createConfirmDialog(final Activity context) {
		// Also writes the field, so the assignment in showConfirmDialog stores the same object.
		confirmDialog = new ConfirmDialog(context);
		confirmDialog.setGravity(Gravity.CENTER);
		confirmDialog.setTitle(R.string.confirm_delete);
		confirmDialog.setMessage(R.string.you_will_lost_praise_and_comment);
		confirmDialog.setNegativeButton(getString(R.string.no),new LaunchChorusCancelDialogListener(this));
		confirmDialog.setPositiveButton(getString(R.string.yes),new LaunchChorusDeleteConfirmListener(this));
		return confirmDialog;
	}

	@Override
	public void onEvent(EventDispatcher.Event event) {
		switch (event.id) {
			case 211: {
				LoadingDialog2.dismiss();
				if (event.cacheHit) {
					try {
						// A cacheHit here means the removal succeeded; otherwise only a failure
						// toast is shown.
						chorusItems.remove(deletePosition);
						chorusAdapter.notifyDataSetChanged();
						if (chorusItems.size() == 0) {
							showNoData();
						}
						// Example: with songCount 10, the first removal sets deletedCount to 1 and
						// sends "9", and the second sends "8". If songCount is still -1, the
						// counter still advances but nothing is broadcast.
						Intent intent = new Intent(UserWorksFragment.accompanyCountAction);
						deletedCount = deletedCount + 1;
						intent.putExtra("chorusCount",""+(songCount - deletedCount));
						if(-1 != songCount) {
							sendBroadcast(intent);
						}
					} catch (IndexOutOfBoundsException ie){
						ie.printStackTrace();
					}
				}else {
					ToastUtils.show(this, R.string.delete_fail);
				}
				break;
			}
			case 212: {
				// The payload carries a uid; events for any other user are ignored.
				if ((int) event.payload != userInfo.uid) {
					break;
				}
				if (event.cacheHit) {
					ArrayList<SongFriendsCircleItem> items = (ArrayList<SongFriendsCircleItem>) event.response;
					for (SongFriendsCircleItem item : items) {
						item.mUserInfo = userInfo;
					}
					hasMore = false;
					chorusItems.clear();
					// contains() keeps items that repeat within the batch from entering the list
					// twice.
					for (SongFriendsCircleItem circleItem :items) {
						if(!chorusItems.contains(circleItem)){
							chorusItems.add(circleItem);
						}
					}
					chorusAdapter.setLoadMoreEnabled(hasMore);
					chorusAdapter.notifyDataSetChanged();
				}
				// A fresh first page is requested after every 212, hit or miss. Its 213 answer
				// clears and replaces what was just shown.
				MySongRequest myRequest = new MySongRequest(userInfo.uid, 0, 213, 2);
				myRequest.load();
				LoadingDialog2.dismiss();
				break;
			}
			case 213: {
				if ((int) event.payload != userInfo.uid) {
					break;
				}
				// Errors stop this case only while the list is empty. With items already on
				// screen, a failed 213 leaves them in place.
				if (chorusItems.size() == 0) {
					if (event.showErrorIfAny()) {
						break;
					}
				}

				if (event.cacheHit) {
					ArrayList<SongFriendsCircleItem> items = (ArrayList<SongFriendsCircleItem>) event.response;
					for (SongFriendsCircleItem item : items) {
						item.mUserInfo = userInfo;
					}
					chorusItems.clear();
					chorusItems.addAll(items);
					chorusAdapter.notifyDataSetChanged();
					noDataView.hide();

					// A request value below 20, for example 12, turns load-more off; 20 or more
					// keeps it on.
					if ((int) event.request < 20) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					chorusAdapter.setLoadMoreEnabled(hasMore);
					break;
				}else if(event.success){
					hasMore = false;
					chorusItems.clear();
					chorusAdapter.notifyDataSetChanged();
					chorusAdapter.setLoadMoreEnabled(hasMore);
					showNoData();
				}
				LoadingDialog2.dismiss();
				break;
			}
			case 220:{
				LoadingDialog2.dismiss();
				if(event.showErrorIfAny()){
					break;
				}
				// Only a payload of 1 combined with a cache hit redraws the list.
				int change = (int) event.payload;
				if(change == 1){
					if(event.cacheHit) {
						chorusAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 215:{
				if ((int) event.payload != userInfo.uid) {
					break;
				}
				// Once shown here, the dialog is dismissed on each remaining exit path of this
				// case.
				LoadingDialog2.show(this, R.string.loading, true);
				if (event.showErrorIfAny()) {
					isLoadingMore = false;
					LoadingDialog2.dismiss();
					break;
				}
				if (event.cacheHit) {
					ArrayList<SongFriendsCircleItem> items = (ArrayList<SongFriendsCircleItem>) event.response;
					for (SongFriendsCircleItem item : items) {
						item.mUserInfo = userInfo;
					}
					// Appends after the existing rows, unlike 213, which replaces them.
					chorusItems.addAll(items);
					chorusAdapter.notifyDataSetChanged();

					if ((int) event.request < 20) {
						hasMore = false;
					} else {
						hasMore = true;
					}
				}else if(event.tag != null){
					if((Boolean) event.tag){
						hasMore = false;
					}
				}
				chorusAdapter.setLoadMoreEnabled(hasMore);
				isLoadingMore = false;
				LoadingDialog2.dismiss();
				break;
			}
			case 222:{
				if(!event.showErrorIfAny()){
					// Only a payload of 2 combined with a cache hit redraws the list.
					if((int)event.payload == 2){
						if(event.cacheHit){
							chorusAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
	}

	private void showNoData() {
		noDataView.setVisibility(View.VISIBLE);
		noDataView.setNoDataText(R.string.no_works);
	}

	@Override
	public void onSimple() {
		if (hasMore) {
			// The last row's SongId is the cursor for the next page, so this relies on the list
			// being non-empty whenever hasMore is true.
			int lastSongId = chorusItems.get(chorusItems.size() - 1).mSong.SongId;
			MySongRequest myRequest = new MySongRequest(userInfo.uid, lastSongId, 215, 2);
			myRequest.load();
			isLoadingMore = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoadingDialog2.dismiss();
		EventDispatcher.getInstance().unsubscribe(this);
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if(sharePopup != null) {
			sharePopup.dismiss();
			sharePopup = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// When online, retries from cursor 0 through event 213. When offline, the load-failed
			// state is shown again.
			case R.id.no_data_icon: {
				if(!NetworkUtils.isNetworkConnected()){
					ToastUtils.show(HSingApplication.getInstance(),getResources().getString(R.string.net_is_invalid_tip));
					noDataView.showLoadFailed();
					return;
				}
				MySongRequest myRequest = new MySongRequest(userInfo.uid, 0, 213, 2);
				myRequest.load();
				break;
			}
		}
	}

	public void openFriendsSong(int position) {
		// Passes every loaded song id in list order plus the tapped index, so FriendsSongActivity
		// starts at that song within the full list.
		ArrayList<Integer> ids = new ArrayList();
		if(chorusItems!=null){
			for(int i=0;i<chorusItems.size();i++){
				ids.add(chorusItems.get(i).mSong.SongId);
			}
		}
		Intent intent = new Intent(LaunchChorusActivity.this, FriendsSongActivity.class);
		intent.putExtra("extra_ids", ids);
		intent.putExtra("extra_position", position);
		ActivityNavigator.startActivitySafely(LaunchChorusActivity.this, intent);
	}

	@Override
	public void onResult(int statusCode, String responseString, int requestId, Object attachment) {
		if (this == null || isFinishing()) {
			return;
		}

		// Only HTTP 200 is parsed. Any other status, or a JSON error, leaves songCount at -1 or at
		// its earlier value.
		if (200 == statusCode) {
			switch (requestId) {
				case 1: {
					try {
						final JSONObject result = new JSONObject(responseString);
						int status_code = JsonResponseUtils.getStatusCode(result);
						// response_data is taken as the count only when the body's status code is
						// 0.
						if (status_code == 0) {
							songCount = result.getInt("response_data");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
}
