/*
 * Lists the user's collected songs in a RecyclerView fed by CollectSongManager, loading pages on
 * demand. The manager reports loaded pages and deletions through its listener. Taps on a row's
 * parts arrive as onIntPair, which starts chorus recording, opens the song list view or asks to
 * delete. The row index chosen there is kept in selectedPosition, so a later onCollectDeleted
 * removes that row.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.SongFriendsAdapter2;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class OnlineRecordActivity extends BasicActivity implements
		OnIntPairListener, OnSimpleListener,
		CollectSongManager.CollectSongListener {

	private RecyclerView recyclerView;
	private SongFriendsAdapter2 adapter;
	/**
	 * Next page to request; it is post-incremented, so the first call loads page 0.
	 */
	private int pageNumber;
	/**
	 * hasMore and loading gate onSimple, so only one load-more request is pending at a time and
	 * none is sent after a short page.
	 */
	private boolean hasMore = true;
	private boolean loading = false;
	ConfirmDialog deleteDialog;
	/**
	 * Index of the last tapped row. onCollectDeleted removes this index.
	 */
	int selectedPosition;
	private NoDataView2 noDataView;
	ArrayList<SongFriendsCircleItem> songList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_record);
		ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.my_collected_songs, backListener);
		CollectSongManager.getInstance().addListener(this);
		onStopped();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CollectSongManager.getInstance().removeListener(this);
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		if (songList != null) {
			songList.clear();
			songList = null;
		}
	}
	private void onStopped() {
		noDataView = (NoDataView2) findViewById(R.id.no_data_view);
		recyclerView = (RecyclerView) findViewById(R.id.activity_online_record_lv);
		// songList comes from the manager before the first load is requested, and the adapter is
		// built on this same list.
		songList = CollectSongManager.getInstance().getSongs();
		onRetry();
		adapter = new SongFriendsAdapter2(songList, 2, false);
		adapter.setOnIntPairListener(OnlineRecordActivity.this);
		adapter.setListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
	}

	private void onRetry() {
		// Requests the current page and advances pageNumber for the next call.
		CollectSongManager.getInstance().loadCollectSongs(pageNumber++);
	}

	public void openFriendsSong(int position) {
		// Passes the song ids of every loaded row with the tapped position, so FriendsSongActivity
		// can move through the whole list.
		ArrayList<Integer> ids = new ArrayList<>();
		if (songList != null) {
			for (int i = 0; i < songList.size(); i++) {
				ids.add(songList.get(i).mSong.SongId);
			}
		}
		Intent songIntent = new Intent(this, FriendsSongActivity.class);
		songIntent.putExtra("extra_ids", ids);
		songIntent.putExtra("extra_position", position);
		songIntent.putExtra("extra_myself", true);
		ActivityNavigator.startActivitySafely(this, songIntent);
	}
	/* 删除收藏歌曲对话框*/
	private ConfirmDialog createDeleteDialog(Context context) {
		deleteDialog = new ConfirmDialog(this);
		deleteDialog.setGravity(Gravity.CENTER);
		deleteDialog.setTitle(R.string.tip);
		deleteDialog.setMessage(R.string.delete_collected_song_tip);
		deleteDialog.setNegativeButton(getString(R.string.no),
				new OnlineRecordCancelListener(OnlineRecordActivity.this));
		deleteDialog.setPositiveButton(getString(R.string.yes),
				new OnlineRecordDeleteListener(OnlineRecordActivity.this));
		return deleteDialog;
	}

	public void onEmojiClick() {
		// The dialog is created once and reused, and it is only shown if it is not already
		// showing.
		if (deleteDialog == null) {
			deleteDialog = createDeleteDialog(this);
		}
		if (!deleteDialog.isShowing()) {
			deleteDialog.show();
		}
	}

	@Override
	public void onSimple() {
		// Load-more callback from the adapter. Loading is set before the request so that repeated
		// calls are ignored until onSongsLoaded clears it.
		if (hasMore && !loading) {
			loading = true;
			onRetry();
		}
	}

	@Override
	public void onSongsLoaded(final ArrayList<SongFriendsCircleItem> list,
							  int count) {
		if (isFinishing()) {
			return;
		}
		noDataView.setVisibility(View.GONE);
		if (list == null || list.size() <= 0) {
			noDataView.setNoDataText(R.string.no_collected_song_tip);
			noDataView.setVisibility(View.VISIBLE);
		}
		// The received list replaces the current contents of songList.
		songList.clear();
		songList.addAll(list);
		loading = false;
		hasMore = true;
		// A count under 20 is treated as the last page, so load-more is turned off on the adapter.
		if (count < 20) {
			hasMore = false;
		}
		if (adapter != null) {
			adapter.setLoadMoreEnabled(hasMore);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCollectAdded(boolean success) {
	}

	@Override
	public void onCollectDeleted(final boolean success) {
		// Ignored while finishing, since the views may be going away.
		if (isFinishing()) {
			return;
		}
		LoadingDialog2.dismiss();
		if (success) {
			// Removes the row remembered in selectedPosition only if it is still in range.
			if (songList != null && songList.size() > selectedPosition) {
				songList.remove(selectedPosition);
			}
			if (songList.isEmpty()) {
				noDataView.setNoDataText(R.string.no_collected_song_tip);
				noDataView.setVisibility(View.VISIBLE);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onIntPair(int id, int position) {
		SongFriendsCircleItem item = songList.get(position);
		selectedPosition = position;
		switch (id) {
			case R.id.song_friends_item_join_chorus:
				// On the user's own upload, opens the chorus list for that item. Otherwise it
				// clones the song, swaps in the chorus lyric and the uploader's nick as singer,
				// and records in mode 1, leaving the shared item unchanged.
				if (item.mUid == UserInfoManager.getInstance().getCurrentUser().uid) {
					Intent intent = new Intent(this, PersonWithChorusActivity.class);
					intent.putExtra("chorus_list_sign", item);
					startActivity(intent);
				} else {
					Song song = (Song) item.mSong.clone();
					song.lyricUrl = item.mChorusLyric;
					song.setSinger(item.mUserInfo.nick);
					Intent it = new Intent(this, KMusicActivity.class);
					it.putExtra("song", song);
					it.putExtra("extra_mode", 1);
					startActivity(it);
				}
				break;

			case R.id.song_friends_layout:
				openFriendsSong(position);
				break;

			case R.id.song_friends_delete:
				onEmojiClick();
				break;

			default:
				break;
		}
	}
}
