/*
 * Shows a paged list of hot songs. loadSongs asks the shared KtvRoomManager for the page at an
 * offset, and the answer comes back later through onHotMusicLoaded. There, offset 0 replaces the
 * list and any other offset appends to it. LoadMoreScrollListener asks for the next page, using
 * the list size as offset, when the last row becomes visible; hasMore and lastLoadCount hold it to
 * one request per size. Event 9202 resets one song's download state. onDestroy removes the event
 * subscription, room listener and scroll listener added at startup.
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
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SearchDialog;
import com.quavovo.hsing.adapter.SongListAdapter;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.KtvRoomManager;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class HotSongFragment extends Fragment implements View.OnClickListener, EventDispatcher.EventListener,
        KtvRoomManager.RoomListener {

    private RecyclerView recyclerView;
    private ArrayList<Song> songs;
    private LoadingTextView loadingView;
    private NoDataView2 noDataView;
    private SearchDialog searchDialog;
    private SongListAdapter adapter;
    private View searchLayout;
    private LoadMoreScrollListener scrollListener;
    /**
     * hasMore is cleared once a page comes back with fewer than 20 songs. lastLoadCount is the
     * list size that last asked for a page, so each size triggers one request until that page
     * arrives or fails.
     */
    private Boolean hasMore = true;
    private int lastLoadCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflaterSkin = LayoutInflater.from(getActivity());
        return inflaterSkin.inflate(R.layout.fragment_hot_song, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventDispatcher.getInstance().subscribe(this, 9202);
        // initViews must run before initData, which configures the RecyclerView it finds. The
        // first load uses lastLoadCount, still 0, so its result replaces the list.
        initViews();
        initData();
        loadSongs(lastLoadCount);
    }

    private void initViews() {
        searchLayout = getView().findViewById(R.id.songlist_search_layout);
        searchLayout.setOnClickListener(this);

        noDataView = (NoDataView2) getView().findViewById(R.id.noDataView);
        noDataView.setOnClickListener(this);

        loadingView = (LoadingTextView) getView().findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
    }

    private void initData() {
        songs = new ArrayList<Song>();
        KtvRoomManager.getInstance().addListener(this);
        searchDialog = new SearchDialog();
        adapter = new SongListAdapter(getActivity(), songs, null, 7);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyItemChanged after a download reset redraws the row without
        // a change animation.
        recyclerView.setItemAnimator(null);
        scrollListener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the loading view and starts a request for the page at offset, whose result arrives
     * through onHotMusicLoaded. When offline it shows a toast and the failure view, then still
     * sends the request.
     */
    private void loadSongs(int offset) {
        if (loadingView != null) {
            loadingView.show();
        }
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            if (loadingView != null) {
                loadingView.hide();
            }
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(R.string.load_fail);
                noDataView.showLoadFailed();
            }
        }
        KtvRoomManager.getInstance().requestHotMusic(offset);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onActivityCreated and initData so the shared managers
        // no longer call into this fragment.
        KtvRoomManager.getInstance().removeListener(this);
        recyclerView.removeOnScrollListener(scrollListener);
        adapter.release();
        EventDispatcher.getInstance().unsubscribe(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.songlist_search_layout:
                searchDialog.show(getChildFragmentManager(), "mFragment");
                break;
            // Clicks on the no-data view land here. It is hidden and page 0 is requested again, so
            // a successful reply replaces the whole list.
            case R.id.no_data_root_layout:
                noDataView.setVisibility(View.GONE);
                loadSongs(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && songs != null) {
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event e) {
        switch (e.id) {
            case 9202:
                // reset the download state of the song named by the event
                int count = songs.size();
                for (int i = 0; i < count; i++) {
                    Song song = songs.get(i);
                    // The payload is unboxed as an Integer song id, and only the first song with
                    // that id is reset.
                    if (song.getSongId() == (Integer) e.payload) {
                        song.setDownloadState(0);
                        song.setDownloadProgress(0);
                        adapter.notifyItemChanged(i + 1);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRoomCreated(boolean success, int errorCode, KRoom room) {

    }

    @Override
    public void onHotRoomsLoaded(boolean success, ArrayList<KRoom> rooms) {

    }

    @Override
    public void onRoomSearched(boolean success, KRoom room) {

    }

    @Override
    public void onRoomDeleted(boolean success, int roomid) {

    }

    @Override
    public void onLimitChecked(boolean success, int status) {

    }

    @Override
    public void onRoomPicUpdated(boolean success, int roomid, KRoom room) {

    }

    @Override
    public void onMyRoomsLoaded(boolean success, ArrayList<KRoom> openedRooms, ArrayList<KRoom> myDefaultRooms) {

    }

    /**
     * Runs when KtvRoomManager delivers a hot-song page for offset. The loading view is hidden
     * either way. On failure, only an offset-0 request shows the failure view; a later page
     * instead clears the scroll guard.
     */
    @Override
    public void onHotMusicLoaded(boolean success, ArrayList<Song> musics, int offset) {
        if (loadingView != null) {
            loadingView.hide();
        }
        if (success) {
            if (offset == 0) {
                songs.clear();
            }
            songs.addAll(musics);
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
            // a page with fewer than 20 songs is the last one
            if (musics.size() == 0 || musics.size() < 20) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            // mark songs that are already in the download list
            ArrayList<Song> downSongs = SongDownloadManager.getInstance().getDownloadedSongs();
            int count = songs.size();
            int downCount = downSongs.size();
            // For each downloaded song, the first list entry with the same id gets state 2 and
            // that song's progress. The whole list is checked, not just the new page, costing
            // downloads times list size comparisons.
            for (int i = 0; i < downCount; i++) {
                Song song = downSongs.get(i);
                for (int j = 0; j < count; j++) {
                    Song mSong = songs.get(j);
                    if (mSong.getSongId() == song.getSongId()) {
                        mSong.setDownloadState(2);
                        mSong.setDownloadProgress(song.getDownloadProgress());
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // A failed first page shows the failure view and leaves any earlier list as it was.
            if (offset == 0) {
                if (noDataView != null) {
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setNoDataText(R.string.load_fail);
                    noDataView.showLoadFailed();
                }
            } else if (offset == lastLoadCount) {
                lastLoadCount = -1;
            }
        }
    }

    @Override
    public void onCachedHotRoomsLoaded(boolean success, ArrayList<KRoom> rooms) {

    }

    public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The cast holds because initData installs a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // load the next page once the last item is visible, at most once per list size
            if (lastVisibleItem == songs.size() - 1 && hasMore) {
                // Example: with 20 songs the last visible index is 19, so offset 20 is requested.
                // Further scrolls at size 20 return here until the page lands or fails.
                if (songs.size() == lastLoadCount) {
                    return;
                }
                lastLoadCount = songs.size();
                loadSongs(lastLoadCount);
            }
        }
    }
}
