/*
 * Shared base for event-driven, two-column song grids. A subclass sets the ids with setEventIds
 * before onActivityCreated, and events reach onEvent only if the subclass subscribed.
 * loadFirstPage runs a SongListCacheTask under the refresh id; its event fills the grid from cache
 * or shows the loading view, and in both cases starts a SongListRequest under the load-more id.
 * The load-more event stops the indicators and then shows a load failure, an empty message or the
 * cached songs. Pull-to-refresh and the retry click both go through reloadData. Tapping an item
 * opens FriendsSongActivity with every song id and the tapped position.
 */
package com.quavovo.hsing.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.km.kmusic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.hsing.adapter.RecommendGridAdapter;
import com.quavovo.hsing.cache.SongListCacheTask;
import com.quavovo.hsing.cache.SongListRequest;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.listener.ScrollListenerAdapter;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public abstract class BaseSongListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ViewTreeObserver.OnGlobalLayoutListener, RecommendGridAdapter.ItemSelectListener, RecommendGridAdapter.ViewClickListener,
        EventDispatcher.EventListener, OnSimpleListener, ScrollListenerAdapter.ScrollCallback {

    protected ArrayList<SongFriendsCircleItem> songs;
    protected RecyclerView recyclerView;
    protected RecommendGridAdapter adapter;
    protected NoDataView2 noDataView;
    private HSingSwipeRefreshLayout refreshLayout;
    /**
     * Package-private so RetryClickListener can show it.
     */
    LoadingDialogView loadingView;

    /**
     * Both ids are 0 until setEventIds runs; subclasses call it in onCreateView, before
     * onActivityCreated starts the first load.
     */
    private int refreshEventId;
    private int loadMoreEventId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        loadFirstPage();
    }

    @Override
    public void onDestroy() {
        // Drops any EventDispatcher subscription the subclass made.
        EventDispatcher.getInstance().unsubscribe(this);
        super.onDestroy();
    }

    protected void setupViews() {
        // Created before the adapter, which is handed this same instance, so changes to songs show
        // after notifyDataSetChanged.
        songs = new ArrayList<>();

        adapter = createAdapter();
        adapter.setSelectListener(this);
        adapter.setClickListener(this);
        adapter.setListener(this);

        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_recommend_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setAdapter(adapter);
        // Two vertical spans; SongGridItemDecoration relies on the items having
        // StaggeredGridLayoutManager layout params.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setOnScrollListener(new ScrollListenerAdapter(this));
        // onGlobalLayout removes this listener once the grid has a width.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        noDataView = (NoDataView2) getView().findViewById(R.id.list_no_data);
        noDataView.setOnClickListener(new RetryClickListener(this));
        loadingView = (LoadingDialogView) getView().findViewById(R.id.list_loading);

        refreshLayout = (HSingSwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    protected void setEventIds(int refreshId, int loadMoreId) {
        this.refreshEventId = refreshId;
        this.loadMoreEventId = loadMoreId;
    }

    protected void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    protected void reloadData() {
        noDataView.hide();
        // Uses the load-more id, so the answer comes back through the loadMoreEventId branch of
        // onEvent.
        new SongListRequest(loadMoreEventId).load();
    }

    protected void loadFirstPage() {
        // The cache task answers with refreshEventId, and onEvent then calls reloadData, so one
        // first load produces two events.
        TaskExecutors.getInstance().executeShort(new SongListCacheTask(refreshEventId));
    }

    protected RecommendGridAdapter createAdapter() {
        return new RecommendGridAdapter(getActivity(), songs);
    }

    protected SongGridItemDecoration createItemDecoration() {
        return new SongGridItemDecoration(getActivity());
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        final Activity activity = getActivity();
        if (activity != null) {
            if (event.id == refreshEventId) {
                // A cache hit replaces the list at once and turns off load-more; a miss shows the
                // loading view instead. The network request follows in both cases.
                if (event.cacheHit) {
                    songs.clear();
                    songs.addAll((ArrayList<SongFriendsCircleItem>) event.response);
                    adapter.setLoadMoreEnabled(false);
                    adapter.notifyDataSetChanged();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.show();
                }
                reloadData();
            } else if (event.id == loadMoreEventId) {
                // Both indicators are cleared first so they stop even when the error return below
                // is taken.
                stopRefreshing();
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    loadingView.hide();
                }
                // A failure is shown only when the grid is empty and showErrorIfAny returns true.
                // Otherwise the event goes on to the success and cache checks.
                if (songs.size() == 0 && event.showErrorIfAny()) {
                    noDataView.showLoadFailed();
                    return;
                }

                // When success is set, the list is cleared and the empty-list text is shown. Songs
                // are replaced from event.response only when success is false and cacheHit is
                // true.
                if (event.success) {
                    songs.clear();
                    noDataView.setNoDataText(R.string.list_empty);
                    noDataView.showNoData();
                    adapter.notifyDataSetChanged();
                } else if (event.cacheHit) {
                    noDataView.hide();
                    songs.clear();
                    songs.addAll((ArrayList<SongFriendsCircleItem>) event.response);
                    adapter.setLoadMoreEnabled(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onSimple() {

    }

    @Override
    public void onItemSelect(View item, int pos) {
        // Ids are collected in list order, and pos is passed along unchanged beside them.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (songs != null) {
            for (int i = 0; i < songs.size(); i++) {
                //传递songId过去
                ids.add(songs.get(i).mSong.SongId);
            }
        }
        Intent intent = new Intent(getActivity(), FriendsSongActivity.class);
        intent.putExtra("extra_ids", ids);
        intent.putExtra("extra_position", pos);
        startActivity(intent);
    }

    @Override
    public void onViewClick(View view) {

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen._8px);
        int paddingBetweenItem = getResources().getDimensionPixelSize(R.dimen._7px);
        // Runs on every layout pass until the grid has a nonzero width, then unregisters itself.
        // Below API 16 it uses the older removeGlobalOnLayoutListener.
        int itemWidth = (recyclerView.getWidth() - paddingLeftRight - paddingBetweenItem * 2) / 2;

        if (recyclerView.getWidth() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // State 0 is RecyclerView idle, where image loading resumes. Dragging and settling pause
        // ImageLoader so images are not decoded while the list moves.
        switch (newState) {
            case 0 :
                //SCROLL_STATE_IDLE 界面处于静止状态
                ImageLoader.getInstance().resume();
                break;
            default:
                //SCROLL_STATE_DRAGGING用户手指正拖动着界面
                //SCROLL_STATE_SETTLING 界面处于惯性滑动状态
                ImageLoader.getInstance().pause();
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Left alone during a refresh so that the running spinner's layout is not disabled.
        if (!refreshLayout.isRefreshing()) {
            // 仅当列表顶部可见时才允许下拉刷新
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // Passing null makes the manager allocate one slot per span; element 0 is the first
            // visible position in the first span.
            int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions((int[]) null);
            refreshLayout.setEnabled(firstVisibleItems[0] == 0);
        }
    }

    @Override
    public void onRefresh() {
        reloadData();
    }


    /**
     * Spacing for the two-column grid: the outer side of each column gets 11.33dp, the inner side
     * 5.33dp, and every item gets 11.33dp on top.
     */
    public class SongGridItemDecoration extends RecyclerView.ItemDecoration {

        protected int outerSpacing;
        protected int innerSpacing;
        protected int topSpacing;

        public SongGridItemDecoration(Context context) {
            // Converted from dp to pixels by display density and truncated; at density 2.0,
            // 11.33dp gives 22px and 5.33dp gives 10px.
            outerSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11.33f, getResources().getDisplayMetrics());
            innerSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.33f, getResources().getDisplayMetrics());
            topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11.33f, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            int top = topSpacing;
            int left;
            int right;

            // An odd span index is the second column, with the inner gap on its left; span 0 is
            // the mirror image. The columns sit two inner gaps apart, for example 20px at density
            // 2, against 22px at each edge.
            if (spanIndex % 2 != 0) {
                left = innerSpacing;
                right = outerSpacing;
            } else {
                left = outerSpacing;
                right = innerSpacing;
            }
            // Bottom is always 0. Subclasses can override setOffsets, which also receives the
            // position.
            setOffsets(position, outRect, left, top, right, 0);
        }

        protected void setOffsets(int position, Rect outRect, int left, int top, int right, int bottom) {
            outRect.set(left, top, right, bottom);
        }
    }
}
