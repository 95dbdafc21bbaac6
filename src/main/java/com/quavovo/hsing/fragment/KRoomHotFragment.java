/*
 * Shows hot rooms in a two-column staggered grid fed by the shared KtvRoomManager. On start it
 * shows a loading dialog and asks for cached rooms. onCachedHotRoomsLoaded fills the grid from
 * that cache, or calls loadRooms when the cache is empty or failed. The server reply then comes
 * back through onHotRoomsLoaded. Pull-to-refresh and the no-data retry also go through loadRooms,
 * and room deletion is wired only when ApiUrls.isTest is set.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.KRoomHotAdapter;
import com.quavovo.hsing.listener.ScrollListenerAdapter;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.KtvRoomManager;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.util.ArrayList;

public class KRoomHotFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        KRoomHotAdapter.OnDeleteListener,
        ScrollListenerAdapter.ScrollCallback,
        KtvRoomManager.RoomListener {
    private HSingSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ArrayList<KRoom> rooms;
    private View searchLayout;
    private KRoomHotAdapter adapter;
    private LoadingDialog loadingDialog;
    private NoDataView2 noDataView;
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_khot, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is added before initViews, but the cached-room request is made only after
        // initViews has created loadingDialog and the other views that the callbacks use.
        KtvRoomManager.getInstance().addListener(this);
        initViews();
        loadingDialog.show();
        KtvRoomManager.getInstance().notifyCachedHotRooms();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        KtvRoomManager.getInstance().removeListener(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initViews() {
        rooms = new ArrayList<KRoom>();
        recyclerView = (RecyclerView) getView().findViewById(R.id.k_hot_recycler_view);
        adapter = new KRoomHotAdapter(rooms);
        // The delete handler is attached only when ApiUrls.isTest is set. Otherwise the adapter
        // has no delete listener.
        if (ApiUrls.isTest) {
            adapter.setOnDeleteListener(this);
        }

        // Two vertical spans; GridSpacingItemDecoration picks side margins by position parity to
        // suit these two columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity()));
        recyclerView.setItemAnimator(null);
        recyclerView.setOnScrollListener(new ScrollListenerAdapter(this));

        searchLayout = getView().findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new KRoomSearchClickListener(this));
        noDataView = (NoDataView2) getView().findViewById(R.id.kroom_hot_no_data);
        noDataView.setOnClickListener(new NoDataRetryListener(this));
        loadingDialog = new LoadingDialog(getActivity());
        refreshLayout = (HSingSwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Requests rooms from the server, and the reply arrives through onHotRoomsLoaded. When offline
     * it shows a toast and dismisses the loading dialog, then still sends the request.
     */
    public void loadRooms() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(getActivity(), R.string.net_is_invalid_tip);
            loadingDialog.dismiss();
        }
        KtvRoomManager.getInstance().requestHotRooms();
    }

    @Override
    public void onRoomCreated(boolean success, int errorCode, KRoom room) {

    }

    @Override
    public void onRoomPicUpdated(boolean success, int roomid, KRoom room) {

    }

    @Override
    public void onMyRoomsLoaded(boolean success, ArrayList<KRoom> openedRooms, ArrayList<KRoom> myDefaultRooms) {

    }

    /**
     * The loading dialog and refresh spinner are stopped in every case. A non-empty list replaces
     * the grid's contents. An empty or failed reply shows the failure view and keeps whatever
     * rooms were shown before.
     */
    @Override
    public void onHotRoomsLoaded(boolean success, ArrayList<KRoom> rooms) {
        loadingDialog.dismiss();
        refreshLayout.setRefreshing(false);
        if (success) {
            if (rooms != null && rooms.size() > 0) {
                noDataView.hide();
                this.rooms.clear();
                this.rooms.addAll(rooms);
                adapter.notifyDataSetChanged();
                hasMore = true;
            } else {
                hasMore = false;
                noDataView.showLoadFailed();
            }
        } else {
            noDataView.showLoadFailed();
        }
    }

    @Override
    public void onRoomSearched(boolean success, KRoom room) {

    }

    @Override
    public void onRoomDeleted(boolean success, int rid) {
        if (success) {
            ToastUtils.show(HSingApplication.getInstance(), R.string.kroom_delete_success);
            adapter.notifyDataSetChanged();
        } else {
            // The failure toast shows the fail text followed by the room id in parentheses, for
            // example "(15)" for room 15.
            ToastUtils.show(HSingApplication.getInstance(),
                    HSingApplication.getInstance().getString(R.string.delete_fail) + "(" + rid + ")");
        }
    }

    @Override
    public void onLimitChecked(boolean success, int status) {

    }

    @Override
    public void onHotMusicLoaded(boolean success, ArrayList<Song> musics, int offset) {

    }

    /**
     * Answer to notifyCachedHotRooms at startup. The dialog is dismissed first, so when an empty
     * cache or a failure falls through to loadRooms, the server request runs without the loading
     * dialog.
     */
    @Override
    public void onCachedHotRoomsLoaded(boolean success, ArrayList<KRoom> rooms) {
        loadingDialog.dismiss();
        if (success) {
            if (rooms != null && rooms.size() > 0) {
                noDataView.hide();
                this.rooms.clear();
                this.rooms.addAll(rooms);
                adapter.notifyDataSetChanged();
                hasMore = true;
            } else {
                // nothing cached, fetch from the server
                loadRooms();
            }
        } else {
            loadRooms();
        }
    }

    @Override
    public void onRoomDelete(KRoom room) {
        // Reached only through the adapter, which gets this listener only when ApiUrls.isTest is
        // set; the result comes back through onRoomDeleted.
        KtvRoomManager.getInstance().deleteRoom(room.getRid());
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // pull-to-refresh only while the list is scrolled to the top
        if (!refreshLayout.isRefreshing()) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // One position is returned per span. Only the first span's is checked, so refresh is
            // enabled when that span's first visible item is position 0.
            int[] firstVisibleItem = layoutManager.findFirstVisibleItemPositions(null);
            refreshLayout.setEnabled(firstVisibleItem[0] == 0);
        }
    }

    @Override
    public void onRefresh() {
        loadRooms();
    }


    /**
     * Spacing for the two-column grid, with the pixel sizes read once from resources in the
     * constructor.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        protected int innerSpacing;
        protected int outerSpacing;
        protected int bottomSpacing;

        public GridSpacingItemDecoration(Context context) {
            this.innerSpacing = context.getResources().getDimensionPixelSize(R.dimen._4px);
            this.outerSpacing = context.getResources().getDimensionPixelSize(R.dimen._7px);
            this.bottomSpacing = context.getResources().getDimensionPixelSize(R.dimen._8px);
        }

        @Override
        @Deprecated
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // Position 0 gets no offsets. Odd positions get outer spacing on the left and inner on
            // the right, even positions the reverse, and both get bottom spacing. Example:
            // position 1 gets left outerSpacing and right innerSpacing, while position 2 gets left
            // innerSpacing and right outerSpacing.
            if (itemPosition == 0) {
                outRect.set(0, 0, 0, 0);
            } else if ((itemPosition % 2) == 1) {
                outRect.set(outerSpacing, 0, innerSpacing, bottomSpacing);
            } else if ((itemPosition % 2) == 0) {
                outRect.set(innerSpacing, 0, outerSpacing, bottomSpacing);
            }
        }
    }
}
