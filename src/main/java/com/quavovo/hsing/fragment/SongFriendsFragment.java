/*
 * Shows the song-friends feed, banners plus song items fetched in pages of 10 through the shared
 * SongFriendsManager. onActivityCreated builds the views, subscribes to events 516 and 10101,
 * registers as the manager's listener and requests the first page. Results come back through
 * onSongList, which fills an empty list, and onSongListLoaded, which replaces or appends pages and
 * pushes items and banners to DiscoverAdapter. Pull-to-refresh, event 10101 and the adapter's
 * onSimple callback all request pages, and lastOffset and loading track paging. Delete runs
 * through selectedPosition, which SongFriendsItemListener sets, then showDeleteDialog and its two
 * button listeners.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.DiscoverAdapter;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.ui.songfriends.SongFriendsManager;
import com.quavovo.hsing.utils.ActivityListUtils;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class SongFriendsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, EventDispatcher.EventListener,
        OnSimpleListener, SongFriendsManager.SongFriendsListener {
    private HSingSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DiscoverAdapter adapter;
    private ArrayList<Banner> banners;
    /**
     * Package-visible so the item and delete listeners can read it; the same list object is passed
     * to adapter.setData every time.
     */
    ArrayList<SongFriendsCircleItem> items;
    private SongFriendsManager dataLoader;
    /**
     * Limits load-more to one pending request. onSimple sets it, and onSongListLoaded clears it
     * for any type other than 1.
     */
    private boolean loading = false;
    /**
     * Start offset of the next page, taken from nextOffset of the last page that had data.
     */
    private int lastOffset;
    /**
     * Index of the last item acted on, written by SongFriendsItemListener and read by
     * DeleteConfirmListener3.
     */
    int selectedPosition;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Banner auto-scroll runs only while this page is visible; adapter is null until
        // onActivityCreated.
        if (adapter != null) {
            if (isVisibleToUser) {
                adapter.startAutoScroll();
            } else {
                adapter.stopAutoScroll();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the listener and event registrations made in onActivityCreated.
        dataLoader.removeListener(this);
        EventDispatcher.getInstance().unsubscribe(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_discover2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Subscribes to ids 516, which carries banner results in onEvent, and 10101, which
        // triggers a reload from offset 0.
        EventDispatcher.getInstance().subscribe(this, 516, 10101);
        banners = new ArrayList<>();
        items = new ArrayList<>();
        dataLoader = SongFriendsManager.getInstance(getContext());
        dataLoader.addListener(this);
        // First page: offset 0, 10 items.
        loadItems(0, 10);
        reportStat();
    }

    private void initViews() {
        refreshLayout = getView().findViewById(R.id.fragment_discover2_refresh);
        refreshLayout.setOnRefreshListener(this);
        adapter = new DiscoverAdapter(getContext());
        adapter.setListener(this);
        // Row actions go to SongFriendsItemListener; the adapter's simple callback is onSimple,
        // which requests the next page.
        adapter.setActionListener(new SongFriendsItemListener(this));
        recyclerView = getView().findViewById(R.id.fragment_discover2_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens FriendsSongActivity with every loaded song id in feed order plus the tapped index; a
     * negative position does nothing. Example: items with ids 11, 12, 13 and position 1 send
     * extra_ids [11, 12, 13] and extra_position 1.
     */
    public void openFriendsSong(int position) {
        if (position >= 0) {
            ArrayList<Integer> ids = new ArrayList<>();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    ids.add(items.get(i).mSong.SongId);
                }
            }
            Intent intent = new Intent(getContext(), FriendsSongActivity.class);
            intent.putExtra("extra_ids", ids);
            intent.putExtra("extra_position", position);
            ActivityNavigator.startActivitySafely(getContext(), intent);
        }
    }

    private void loadItems(int offset, int count) {
        dataLoader.requestSongList(offset, count);
    }

    private void reportStat() {
        // Posts the fixed values 5, 2, 516 each time the feed is loaded or reloaded from the
        // start.
        ActivityListUtils.postActivityEvent(5, 2, 516);
    }

    @Override
    public void onSongList(ArrayList<SongFriendsCircleItem> items) {
        // Only an empty feed is filled here, so once items exist later calls change nothing; pages
        // arrive through onSongListLoaded.
        if (this.items == null || this.items.size() == 0) {
            if (adapter != null) {
                this.items.clear();
                this.items.addAll(items);
                adapter.setData(this.items, banners);
            }
        }
    }

    @Override
    public void onUserInfo(UserInfo user) {

    }

    @Override
    public void onSongListLoaded(boolean success, ArrayList<SongFriendsCircleItem> items,
                                 int offset, int type, JSONArray data, int nextOffset) {
        // The refresh spinner stops for every result, including type 1, which is otherwise
        // ignored.
        refreshLayout.setRefreshing(false);
        if(type != 1) {
            loading = false;
            // A failed first page shows the error row with loading on. An empty first page, or one
            // without data, keeps the current items with loading off. A later page without data
            // shows the error row. Anything else becomes a page.
            if (offset == 0 && !success) {
                adapter.showLoadError();
                adapter.setLoading(true);
                adapter.setData(this.items, banners);
            } else if (offset == 0 && (items.size() == 0 || data == null)) {
                adapter.setLoading(false);
                adapter.setData(this.items, banners);
            } else if (data == null) {
                adapter.showLoadError();
                adapter.setLoading(false);
                adapter.setData(this.items, banners);
            } else {
                lastOffset = nextOffset;
                // A page shorter than 10 marks the end of the feed: data of length 7 turns
                // load-more off, while length 10 keeps it on.
                if (data.length() < 10) {
                    adapter.setLoadMoreEnabled(false);
                } else {
                    adapter.setLoadMoreEnabled(true);
                }
                String json = data.toString();
                // Only the first page is cached to disk
                if (offset == 0) {
                    // The file name includes the current uid, so each account writes its own cache
                    // file.
                    FileUtils.writeLine(new File(FileUtils.getDownloadDir(),
                            "cache_song_friends_circle_" + HSingApplication.getInstance().getUid()), json, false);
                }
                if (adapter != null) {
                    // A first page, from refresh or reload, replaces the list; later pages are
                    // appended after the existing items.
                    if (offset == 0) {
                        this.items.clear();
                    }
                    this.items.addAll(items);
                    adapter.setData(this.items, banners);
                }
            }
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        // Events that arrive once the fragment is detached from its activity are dropped.
        if (getActivity() != null) {
            switch (event.id) {
                case 516:
                    if (event.cacheHit) {
                        banners.clear();
                        // event.response is cast without a check to a banner list; on a cache hit
                        // the new banners replace the old ones.
                        banners.addAll((ArrayList<Banner>) event.response);
                        adapter.setData(items, banners);
                    } else if (event.netInvalid) {
                        ToastUtils.show(getActivity(), R.string.net_is_invalid_tip);
                    }
                    break;
                case 10101:
                    loadItems(0, 10);
                    reportStat();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts from offset 0, and onSongListLoaded clears items when it receives that
        // page.
        loadItems(0, 10);
        reportStat();
    }

    @Override
    public void onSimple() {
        // Load-more is skipped while a request is pending and never asks for a page before the
        // first items exist.
        if (!loading) {
            loading = true;
            if (items.size() != 0) {
                loadItems(lastOffset, 10);
            }
        }
    }

    /**
     * Built lazily and then reused, so its confirm listener reads the fragment's current
     * selectedPosition each time.
     */
    ConfirmDialog deleteDialog;

    final void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = buildDeleteDialog(getActivity());
        }
        // A second tap on delete while the dialog is open does not show it again.
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    private ConfirmDialog buildDeleteDialog(Activity activity) {
        // The field is also assigned here, so it holds the same dialog that showDeleteDialog
        // stores.
        deleteDialog = new ConfirmDialog(activity);
        deleteDialog.setGravity(Gravity.CENTER);
        deleteDialog.setTitle(R.string.confirm_delete);
        deleteDialog.setMessage(R.string.you_will_lost_praise_and_comment);
        deleteDialog.setNegativeButton(this.getString(R.string.no),
                new DeleteCancelListener3(this));
        deleteDialog.setPositiveButton(this.getString(R.string.yes),
                new DeleteConfirmListener3(this));

        return deleteDialog;
    }
}
