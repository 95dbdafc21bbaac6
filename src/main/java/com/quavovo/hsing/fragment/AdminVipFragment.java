/*
 * Shows one room list in a RecyclerView, filled from the arguments bundle; by its empty texts,
 * listType 0, 1 or 2 is admins, VIPs or blacklist. setArguments must run before onActivityCreated,
 * because setupRecycler hands adminVipList to the adapter and updateEmptyView reads it. Tapping a
 * row opens a KRoomCardPopup for that user. Card actions come back through onUserInt, which
 * records currentRole and then jumps to comments, opens a manager dialog or unmutes. Role swaps
 * reported by the room dispatcher reach onUserSwapped, which hands the list removal to
 * AdminRemoveRunnable on the UI thread.
 */
package com.quavovo.hsing.fragment;

import JNI.pack.KRoomJNI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.RoomUserAdapter;
import com.quavovo.hsing.presenter.RoomManagerDialog;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.event.KRoomListener;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnUserIntListener;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.NoDataView4;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.kroomcard.KRoomCardPopup;

import java.util.ArrayList;
import java.util.List;

public class AdminVipFragment extends Fragment implements KRoomListener, OnIntPairListener, OnUserIntListener, KRoomCardPopup.OnRefreshListener {

    private boolean isRoomOwner;
    /**
     * Created only in setArguments. The adapter is built on this same list, so removals show after
     * notifyDataSetChanged.
     */
    ArrayList<KRoomUserInfo> adminVipList;
    private RecyclerView recyclerView;
    RoomUserAdapter adapter;
    private NoDataView4 noDataView;
    /**
     * Chooses the empty-view texts for 0, 1 or 2; any other value leaves the texts as the layout
     * sets them.
     */
    private int listType;
    private KRoomCardPopup popupWindow;
    private RoomManagerDialog managerDialog;
    private KRoomUserInfo currentUser;

    /**
     * Role of the user last acted on from the card. 0 means no action yet, and AdminRemoveRunnable
     * then falls back to the adapter's role.
     */
    int currentRole = 0;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // A null bundle leaves adminVipList null, and setupRecycler and updateEmptyView need it.
        if (args != null) {
            isRoomOwner = args.getBoolean("extra_is_room_owner");
            adminVipList = new ArrayList<KRoomUserInfo>();
            // The cast expects an ArrayList under this key; a missing key gives null and leaves
            // the list empty.
            List<KRoomUserInfo> dataList = (ArrayList<KRoomUserInfo>) args.getSerializable("extra_admin_vip_list");

            if (dataList != null && dataList.size() > 0) {
                adminVipList.addAll(dataList);
            }
            listType = args.getInt("extra_type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so swap callbacks arrive for the fragment's
        // whole life, even while its view is gone.
        KRoomEventDispatcher.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_vip, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentUser = KRoomJNI.getRoomUser(HSingApplication.getInstance().getUid());
        // The popup is the card for a tapped user. This fragment is both its action listener
        // (onUserInt) and its refresh listener (onRefresh).
        popupWindow = new KRoomCardPopup(getActivity(), 2);
        popupWindow.setAnimationStyle(R.style.popWindow_animation);
        popupWindow.setListener(this);
        popupWindow.setOnRefreshListener(this);
        setupRecycler();
        // 检查是否显示无数据视图
        updateEmptyView();
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.admin_recycler_view);

        adapter = new RoomUserAdapter(adminVipList, isRoomOwner, listType, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // With no item animator, rows change without animation when the whole list is rebuilt.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        noDataView = (NoDataView4) getView().findViewById(R.id.admin_no_data_view);
    }

    // 只有在初始化和管理员/贵宾名单有改动的时候调用才使得noDataView有效
    final void updateEmptyView() {
        // With rows, hides the empty view and redraws the list. With none, it picks texts by
        // listType; for type 0 it also checks whether the viewer owns the room, and a non-owner
        // gets only a title. AdminRemoveRunnable calls this after each removal.
        if (adminVipList.size() > 0) {
            noDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            noDataView.setVisibility(View.VISIBLE);
            if (listType == 0) {
                if (isRoomOwner) {
                    noDataView.setTitleText(getString(R.string.no_admin_tip1_for_owner));
                    noDataView.setContentText(getString(R.string.no_admin_tip2_for_owner));
                } else {
                    noDataView.setTitleText(getString(R.string.no_admin_tip));
                    noDataView.hideContent();
                }
            } else if (listType == 1) {
                noDataView.setTitleText(getString(R.string.no_vip_tip1));
                noDataView.setContentText(getString(R.string.no_vip_tip2));
            } else if (listType == 2) {
                noDataView.setTitleText(getString(R.string.no_black_tip1));
                noDataView.setContentText(getString(R.string.no_black_tip2));
            }
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is set in onActivityCreated, so this relies on that having run.
        adapter.dismissDialog();
        // Once removed, swap callbacks no longer queue runnables against this destroyed fragment.
        KRoomEventDispatcher.getInstance().removeListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow.unregister();
            // Nulling the popup makes onRefresh skip showing it.
            popupWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onUserLeft(int uid) {

    }

    @Override
    public void onMessage(int msgType, int uid, String message) {

    }

    @Override
    public void onUserJoined(KRoomUserInfo user) {

    }

    @Override
    public void onUserUpdated(KRoomUserInfo user) {

    }

    @Override
    public void onUserChanged(KRoomUserInfo user) {

    }

    @Override
    public void onInvited(String tip, KRoomUserInfo sourceUser, KRoomUserInfo invitedUser, int mediaType) {

    }

    @Override
    public void onUserKicked(KRoomUserInfo target, KRoomUserInfo target1, int msgType, String message) {

    }

    @Override
    public void onUserSwapped(KRoomUserInfo sourceUser, KRoomUserInfo targetUser) {
        // The runnable changes the list and views, so it is posted to the UI thread. It repeats
        // this guard because the activity can finish before it runs.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) return;
        // 移除成员，通过event来刷新房间用户列表
        getActivity().runOnUiThread(new AdminRemoveRunnable(this, sourceUser, targetUser));
    }

    @Override
    public void onUserList(List<KRoomUserInfo> klRoomUserInfo1List) {

    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onSeatFreed(int seatNum) {

    }

    @Override
    public void onRoomClosed(int closeType) {

    }

    @Override
    public void onUserInt(int which, KRoomUserInfo userInfo) {
        switch (which) {
            // Comment button on the card: finishes this activity, then posts 9207, and 9209 with
            // the user as response, for whichever screen listens to act on that user.
            case R.id.kroom_card_comment_tv:
                getActivity().finish();

                EventDispatcher.getInstance().post(new EventDispatcher.Event(9207));
                EventDispatcher.Event event = new EventDispatcher.Event(9209);
                event.response = userInfo;
                EventDispatcher.getInstance().post(event);
                break;
            case R.id.kroom_card_manager_tv:
                // The dialog is built once and reused for later manager taps.
                if (managerDialog == null) {
                    managerDialog = new RoomManagerDialog(getActivity(), null);
                }
                // Stored before the dialog opens, so a following swap lets AdminRemoveRunnable
                // toast which privilege was removed.
                currentRole = userInfo.getRole();
                managerDialog.showManager(getActivity(), userInfo);
                break;
            case R.id.kroom_card_mute_tv:
                currentRole = userInfo.getRole();
                // Checks run in order. Roles 400, 500 and 300 are refused with a toast, and a
                // missing network is refused next. Only role 2000 then reaches KRoomJNI.setRole,
                // which sets role 10; any other role does nothing. For example, a user with role
                // 2000 on a connected device is set to role 10.
                int role = userInfo.getRole();
                if (role == 400) {
                    // 不能设置房管为禁言
                    ToastUtils.show(HSingApplication.getInstance(), R.string.cant_mute_manager);
                } else if (role == 500) {
                    // 不能设置房主为禁言
                    ToastUtils.show(HSingApplication.getInstance(), R.string.cant_mute_owner);
                } else if (role == 300) {
                    // 不能设置贵宾为禁言
                    ToastUtils.show(HSingApplication.getInstance(), R.string.cant_mute_vip);
                } else if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                } else {
                    if (userInfo.getRole() == 2000) {
                        // 禁言 -> 解禁
                        KRoomJNI.setRole(userInfo.getUid(), 10);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIntPair(int which, int index) {
        switch (which) {
            case R.id.user_layout:
                // index is the adapter row, which indexes adminVipList because the adapter holds
                // that same list.
                popupWindow.showUser(adminVipList.get(index));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Called by the popup; it shows the card again at the bottom of this fragment's view, and
        // does nothing after onDestroy has released the popup.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) return;
        if (popupWindow != null) {
            popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        }
    }

}
