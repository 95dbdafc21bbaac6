/*
 * Lists the rooms a user created and the rooms they manage, with a heading and an empty-state row
 * for each group. The activity registers with the KtvRoomManager singleton and asks it for the
 * user's rooms when the network is up. It fills the list when onMyRoomsLoaded is called back;
 * every other listener method is empty. Tapping a room row opens KRoomActivity for that room.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.MyKRoomAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.TipString;
import com.quavovo.hsing.utils.KtvRoomManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

/**
 * ktv房间
 */
public class MyKroomActivity extends BasicActivity implements OnIntPairListener, KtvRoomManager.RoomListener {
    private RecyclerView recyclerView;
    private MyKRoomAdapter kroomAdapter;
    /**
     * A mixed list of TipString rows and KRoom rows. The adapter gets this instance, so it is
     * cleared and refilled rather than replaced.
     */
    private ArrayList<Object> items;
    private LoadingTextView loadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_kroom);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.my_kroom, backListener);
        initData();
        initRecyclerView();
        loadKrooms();
    }

    private void initData() {
        // Registration happens before loadKrooms sends the request, so the result callback has a
        // listener; onDestroy removes it again.
        KtvRoomManager.getInstance().addListener(this);
        items = new ArrayList<>();
        kroomAdapter = new MyKRoomAdapter(items,this);

    }

    private void initRecyclerView() {
        loadingView = (LoadingTextView) findViewById(R.id.loading_view);
        loadingView.setImageSrc(R.drawable.loading);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(kroomAdapter);
        recyclerView.setAnimation(null);
        recyclerView.setHasFixedSize(true);
    }

    private void loadKrooms() {
        showLoading();
        // When offline no request is made: the loading view is hidden at once, a toast is shown,
        // and the list stays empty.
        if (NetworkUtils.isNetworkConnected()) {
            KtvRoomManager.getInstance().requestMyRooms();
        } else {
            hideLoading();
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KtvRoomManager.getInstance().removeListener(this);
    }

    @Override
    public void onIntPair(int viewId, int position) {
        // position indexes items directly. TipString rows are ignored, and only a KRoom row opens
        // the room page, passing the room as the "extra_kroom_info" extra.
        Object object = items.get(position);
        if (object instanceof KRoom) {
            switch (viewId) {
                case R.id.item_kroom_total_rlayout:
                    Intent intent = new Intent(this, KRoomActivity.class);
                    KRoom kRoom = (KRoom) object;
                    intent.putExtra("extra_kroom_info", kRoom);
                    startActivity(intent);
                    break;
            }
        }
    }

    private void showLoading() {
        // The visibility checks skip the show or hide call when the view is already in that state.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.show();
        }
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.hide();
        }
    }

    @Override
    public void onRoomCreated(boolean success, int code, KRoom roomInfo) {
    }

    @Override
    public void onHotRoomsLoaded(boolean success, ArrayList<KRoom> rooms) {
    }

    @Override
    public void onRoomSearched(boolean success, KRoom room) {
    }

    @Override
    public void onRoomDeleted(boolean success, int code) {
    }

    @Override
    public void onLimitChecked(boolean success, int code) {
    }

    @Override
    public void onHotMusicLoaded(boolean success, ArrayList<Song> songs, int code) {
    }

    @Override
    public void onCachedHotRoomsLoaded(boolean success, ArrayList<KRoom> rooms) {
    }

    @Override
    public void onRoomPicUpdated(boolean success, int code, KRoom room) {
    }

    @Override
    public void onMyRoomsLoaded(boolean success, ArrayList<KRoom> created, ArrayList<KRoom> managed) {
        // The loading view is hidden on success and on failure alike; a failed load leaves items
        // as they were.
        hideLoading();
        if (success) {
            // Builds the rows in a fixed order: a heading (type 0), the created rooms or an
            // empty-state row (type 1), a second heading, then the managed rooms or an empty-state
            // row. For example, two created rooms and a null managed list give five rows: heading,
            // room, room, heading, empty-state row.
            items.clear();
            TipString tipString = new TipString();
            tipString.desc = HSingApplication.getInstance().getResources().getString(R.string.i_create_kroom);
            tipString.type = 0;
            items.add(tipString);
            if(created != null && created.size() > 0 ) {
                items.addAll(created);
            }else {
                TipString tipString1 = new TipString();
                tipString1.desc = HSingApplication.getInstance().getResources().getString(R.string.you_no_create_kroom);
                tipString1.type = 1;
                items.add(tipString1);
            }
            TipString managerString = new TipString();
            managerString.desc = HSingApplication.getInstance().getResources().getString(R.string.i_manager_kroom);
            managerString.type = 0;
            items.add(managerString);
            if(managed !=null && managed.size() >0) {
                items.addAll(managed);
            }else {
                TipString tipString2 = new TipString();
                tipString2.desc = HSingApplication.getInstance().getResources().getString(R.string.you_no_manager_kroom);
                tipString2.type = 1;
                items.add(tipString2);
            }
            kroomAdapter.notifyDataSetChanged();
        }
    }
}
