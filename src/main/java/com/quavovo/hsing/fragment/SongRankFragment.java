/*
 * Shows a ranking of recordings for one song in a RecyclerView, in one of two modes chosen by
 * fromType. With fromType 1, a background task posts a SearchSong request that ends in event 3001,
 * which onEvent handles. With fromType 2, a SearchChorus GET request is answered in onResult,
 * which parses users and songs and marks recordings already in the local song database; onFinished
 * marks items whose download completes. Loading starts once the view exists and the fragment is
 * visible, and again on onSongChanged or a tap on the no-data view. Listeners are added in
 * onActivityCreated and removed in onDestroy.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongRankAdapter;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.SingletonDownloadManager;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongRankFragment extends Fragment implements View.OnClickListener, EventDispatcher.EventListener,
		DownloadManager.DownloadListener, HttpHelper2.ResultCallback {

	private RecyclerView recyclerView;
	private SongRankAdapter rankAdapter;
	private ArrayList<SongFriendsCircleItem> rankItems;
	private NoDataView2 noDataView;
	private LoadingDialogView loadingView;


	private Song song;
	/**
	 * 1 selects the works ranking and 2 the chorus ranking; for other values loadRank sends no
	 * request.
	 */
	private int fromType = 0;
	/**
	 * Last value passed to setUserVisibleHint; it decides whether onActivityCreated loads right
	 * away.
	 */
	private boolean userVisible = false;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Mode and song are read as soon as arguments are set, so both are ready before
		// onActivityCreated; a missing extra_from_type gives 0.
		this.fromType = args.getInt("extra_from_type");
		this.song = (Song) args.getSerializable("extra_music");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.fragment_song_rank, container, false);
		return baseView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		EventDispatcher.getInstance().subscribe(this, 3001);
		SingletonDownloadManager.getInstance().addListener2(this);
		// setUserVisibleHint can arrive before the view exists, while recyclerView is still null,
		// and then it only records the flag; this handles that case.
		if(userVisible) {
			loadRank();
		}
	}
	
	@Override
	public void onDestroy() {
		EventDispatcher.getInstance().unsubscribe(this);
		SingletonDownloadManager.getInstance().removeListener2(this);
		super.onDestroy();
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.userVisible = isVisibleToUser;
		// Loads only when the view is built and the list is still empty, so returning to a filled
		// tab does not reload.
		if(userVisible && recyclerView != null) {
			if(rankItems == null || rankItems.isEmpty()) {
				loadRank();
			}
		}
	}
	
	/**
	 * Replaces the song and reloads at once, using the mode already set from the arguments.
	 */
	public void onSongChanged(Song song, int fromType) {
		this.song = song;
		loadRank();
	}
	
	private void initViews() {
		rankItems = new ArrayList<SongFriendsCircleItem>();
		rankAdapter = new SongRankAdapter(rankItems, fromType, getActivity());
		recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(rankAdapter);
		noDataView =  (NoDataView2) getView().findViewById(R.id.no_data_view);
		noDataView.setOnClickListener(this);

		noDataView.setLayoutMarginTop(100.0F);
		loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);
	}

	
	private void requestChorusRank() {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "SearchChorus");
		params.put("musicId", "" + song.getMusicId());
		// actionId 1 is how onResult recognises this reply as the chorus ranking.
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 1, null);
	}
	
	private void loadRank() {
		if(recyclerView != null) {
			// this song id has no ranking, show the empty tip directly
			if (fromType == 1 && song.getSongId() == 52794) {
				noDataView.setNoDataText(R.string.works_rank_empty_tip);
				noDataView.showNoData();
			} else if (fromType == 2 && song.getSongId() == 52794) {
				noDataView.setNoDataText(R.string.item_song_chorus_rank_nodata);
				noDataView.showNoData();
			} else {
				// The loading view stays until a reply or event arrives; for a fromType other than
				// 1 or 2, no request is sent.
				noDataView.hide();
				loadingView.show();
				if (fromType == 1) {
					SongRankRequests.addRankTask(song.getSongId());
				} else if (fromType == 2) {
					requestChorusRank();
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.no_data_root_layout:
			loadRank();
			break;
		default:
			break;
		}
	}
    @Override
    public void onEvent(final EventDispatcher.Event event) {
    	// Event 3001 belongs to the works ranking, so a fragment in chorus mode, or one whose
    	// activity is gone, ignores it.
    	if (fromType != 1 || getActivity() == null || getActivity().isFinishing()) {
    		return;
    	}
        switch (event.id) {
		case 3001:
			loadingView.hide();
			// Outcomes in order: if showErrorIfAny returns true, the load-failed tip is shown;
			// otherwise success shows the empty-ranking tip, cacheHit replaces the rows with the
			// list in event.response, and anything else shows load failed.
			if (event.showErrorIfAny()) {
				noDataView.showLoadFailed();
			} else if (event.success) {
				noDataView.setNoDataText(R.string.works_rank_empty_tip);
				noDataView.showNoData();
			} else if (event.cacheHit) {
				noDataView.hide();
				ArrayList<SongFriendsCircleItem>  items = (ArrayList<SongFriendsCircleItem>) event.response;
				rankItems.clear();
				rankItems.addAll(items);
				rankAdapter.notifyDataSetChanged();
			} else {
				noDataView.showLoadFailed();
			}
			break;

		default:
			break;
		}
    }
    
	@Override
	public void onResult(int statusCode, String response, int actionId, Object requestMark) {
		if(getActivity() == null || getActivity().isFinishing())  return;
		loadingView.hide();
		// The empty tip is shown first and hidden only if at least one item is parsed, so a
		// success with no songs, or a nonzero status, leaves it showing.
		noDataView.setNoDataText(R.string.item_song_chorus_rank_nodata);
		noDataView.showNoData();
		// action 1: chorus ranking
		if (200 == statusCode && 1 == actionId) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (0 == JsonResponseUtils.getStatusCode(jsonObject)) {
					JSONObject dataObject = jsonObject.getJSONObject("response_data");
					JSONArray songArray = dataObject.getJSONArray("song");
					JSONArray userArray = dataObject.getJSONArray("user");
					int count1 = songArray.length();
					int count2 = userArray.length();
					SongFriendsCircleItem item;
					Song downloadedSong;
					UserInfo user;
					ArrayList<Song> allDownloadedSongList;
					// Users are parsed and saved before songs so that getCachedUser can attach
					// each author to its item by mUid.
					for(int j = 0; j < count2; j++) {
						user = UserInfo.parseFromJson(userArray.getJSONObject(j));
						UserInfoManager.getInstance().saveUserInfo(user);
					}
					rankItems.clear();
					rankAdapter.notifyDataSetChanged();
					boolean downloaded = false;
					allDownloadedSongList = SongDao.getInstance(HSingApplication.getInstance()).getSongsDescending();
					for (int i = 0; i < count1; i++) {
						item = SongFriendsCircleItem.parseSongFriendsItemFromJson(songArray.getJSONObject(i));
						if (item != null) {
							item.mUserInfo = UserInfoManager.getInstance().getCachedUser(item.mUid);
							item.mSong.tag = song.tag;
							item.mSong.copyright = song.copyright;
							item.mSong.showTag = song.showTag;
							rankItems.add(item);
							downloaded = false;
							// Each item is compared by song id with every downloaded song, so the
							// work grows with ranking size times download count.
							for (int j = 0; j < allDownloadedSongList.size(); j++) {
								downloadedSong = allDownloadedSongList.get(j);
								if (downloadedSong.getSongId() == item.mSong.getSongId()) {
									downloaded = true;
									break;
								}
							}
							if (downloaded) {
								item.mIsDownloaded = true;
							}
						}
					}
					if(rankItems != null && rankItems.size() > 0) {
						noDataView.hide();
						rankAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Any status other than 200, or an actionId other than 1, shows load failed in place
			// of the empty tip.
			noDataView.showLoadFailed();
		}
	}

	@Override
	public void onProgress2(long taskId, long transferedBytes, long totalBytes, String tag) {

	}

	@Override
	public void onFinished(long uid, boolean completed, long size, String tag) {
		// Download callbacks matter only in chorus mode.
		if(fromType != 2 || getActivity() == null || getActivity().isFinishing())  return;
		if(rankItems != null && completed) {
			for(SongFriendsCircleItem item : rankItems) {
				// The first argument is matched against song ids, and a match counts as downloaded
				// only if accompanyDir holds the file named after it, so id 1234 needs 1234.hsing.
				if (item.mSong.getSongId() == uid) {
					File accompanyFile = new File(ApiUrls.accompanyDir, uid + ".hsing");
					if (accompanyFile.exists()) {
						item.mIsDownloaded = true;
						rankAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Keeps the works-ranking request static so a SongRankRunnable on TaskExecutors' long executor
	 * can run it without a fragment reference.
	 */
	static class SongRankRequests {
		public static void addRankTask(final int songId) {
			TaskExecutors.getInstance().executeLong(new SongRankRunnable(songId));
		}

		static void requestSongRank(final int songId) {
			final EventDispatcher.Event event = new EventDispatcher.Event(3001);
			// The event has id 3001, the id onEvent handles, and starts with cacheHit false;
			// onEvent shows rows only when cacheHit is set.
			event.cacheHit = false;
			RequestParams requestParams = new RequestParams();
			requestParams.put("action", "SearchSong");
			requestParams.put("musicId", "" + songId);
			requestParams.put("uid", "" + HSingApplication.getInstance().getUid());
			requestParams.put("token", HSingApplication.getInstance().getToken());
			// The POST is sent with FriendsCircleResponseHandler, which is given the event created
			// above.
			HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, requestParams, null, 0, 0, null, new FriendsCircleResponseHandler(event));
		}
	}
}
