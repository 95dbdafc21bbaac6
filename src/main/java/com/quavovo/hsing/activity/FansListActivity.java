/*
 * Shows either the user's fans or the users they follow, chosen by the "extra_query_type" extra,
 * in a paged RecyclerView with a follow or chat button on each row. Data arrives only through
 * EventDispatcher events. A list event fills allUsers with every entry, then a user-info event per
 * page copies a 20-row slice into displayedUsers and attaches the UserInfo objects. Load-more from
 * the adapter requests the next page. Follow and unfollow results update rows either by position
 * (e.payload) or by uid (e.tag). Pages must be appended in order, because slice indexes in
 * allUsers are reused as row indexes in displayedUsers.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.FocusUsersAdapter;
import com.quavovo.hsing.cache.FocusListLoader;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表
 */
public class FansListActivity extends BasicActivity implements
        View.OnClickListener, FocusUsersAdapter.FocusActionListener, FocusUsersAdapter.FocusClickListener,
        EventDispatcher.EventListener, OnSimpleListener {
    /**
     * 2 selects the fans list and any other value the follow list; it defaults to 2 and is also
     * passed to FocusListLoader as its second argument on load-more.
     */
    int queryType;
    /**
     * 1 makes each row's button follow or unfollow the user; any other value makes it open a
     * private chat (see onActionClick). It defaults to 1.
     */
    private int btnType;

    private FocusUsersAdapter adapter;
    /**
     * Row index of the last action-button tap, recorded before the unfollow confirm dialog opens.
     */
    int clickedPosition;
    /**
     * Zero-based page asked of FocusListLoader; incremented by load-more and reset to 0 on reload.
     */
    private int pageIndex;
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;

    private NoDataView2 emptyView;

    /**
     * Complete list from the last 301/303 hit, without user infos; rows are taken from it in
     * slices of 20.
     */
    private ArrayList<FocusUser> allUsers;
    /**
     * Rows shown so far, pages 0..n appended in order; handed to the adapter at construction, and
     * each change here is followed by an adapter notify call.
     */
    ArrayList<FocusUser> displayedUsers;
    /**
     * Built lazily by showCancelFocusDialog and set back to null by dismissCancelFocusDialog.
     */
    private ConfirmDialog cancelFocusDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);

        queryType = getIntent().getIntExtra("extra_query_type", 2);
        pageIndex = 0;

        btnType = getIntent().getIntExtra("extra_btn_type", 1);
        // Runs before subscribing, so every field onEvent touches exists before an event can be
        // delivered.
        initViews();

        // The fans list loads through FriendManager and waits for 303/304. The follow list
        // starts page 0 directly and gets 301/302. Each branch subscribes only to its own list's
        // ids plus the shared 3103/3203/3105.
        if (queryType == 2) {
            ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.all_fans, backListener);

            // configure events
            EventDispatcher.getInstance().subscribe(this, 303, 304, 3101, 3201, 3103, 3203, 3105, 305);

            if (NetworkUtils.isNetworkConnected()) {
                loadingDialog.show();
                FriendManager.getInstance().refreshListAsync(2);
            } else {
                ToastUtils.show(HSingApplication.getInstance(),
                        R.string.net_is_invalid_tip);
                // Offline, no request is made; the empty view's click handler (onClick) starts the
                // load later.
                emptyView.showLoadFailed();
            }
        } else {
            ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.all_focus, backListener);
            EventDispatcher.getInstance().subscribe(this, 301, 302, 3102, 3202, 3103, 3203, 3105);
            if (NetworkUtils.isNetworkConnected()) {
                loadingDialog.show();
                TaskExecutors.getInstance().executeLong(
                        new FocusListLoader(pageIndex, 1));
            } else {
                ToastUtils.show(HSingApplication.getInstance(),
                        R.string.net_is_invalid_tip);
                emptyView.showLoadFailed();
            }
        }
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);

        allUsers = new ArrayList<FocusUser>();
        displayedUsers = new ArrayList<FocusUser>();

        emptyView = (NoDataView2) findViewById(R.id.activity_fans_list_emptyview);
        emptyView.setOnClickListener(this);
        if (queryType == 2) {
            emptyView.setNoDataText(R.string.no_fans_tip);
        } else {
            emptyView.setNoDataText(R.string.no_focus_user_tip);
        }

        adapter = new FocusUsersAdapter(displayedUsers, btnType);
        adapter.setFocusClickListener(this);
        adapter.setActionListener(this);
        adapter.setListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.activity_fans_list_ptr_recyclerview);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // un-register event
        EventDispatcher.getInstance().unsubscribe(this);

        dismissCancelFocusDialog();
        loadingDialog.dismiss();
    }

    @Override
    public void onFocusClick(View view, int index) {
        // index is a position in displayedUsers as reported by the adapter.
        Intent intent = new Intent(this, UserSpaceActivity.class);
        intent.putExtra("uid", displayedUsers.get(index).mUid);
        ActivityNavigator.startActivitySafely(this, intent);
    }

    @Override
    public void onEvent(EventDispatcher.Event e) {
        // Events can still arrive between finish() and the unsubscribe in onDestroy; this guard
        // drops them.
        if (isFinishing()) {
            return;
        }
        switch (e.id) {
            case 301:
            case 303:
                // On a hit the whole list replaces allUsers and the shown rows are cleared.
                // Rows only appear once 302/304 brings the user infos for a page and appendUsers
                // copies that page in.
                if (e.cacheHit) {
                    // update view
                    emptyView.hide();
                    displayedUsers.clear();
                    adapter.notifyDataSetChanged();
                    allUsers.clear();
                    allUsers.addAll((ArrayList<FocusUser>) e.response);
                } else {
                    // On a miss the loading dialog closes here, while on a hit it stays up until
                    // the page's 302/304 arrives. Success without a hit shows the no-data state, a
                    // network failure shows the retry state, and any other failure leaves the
                    // empty view as it was.
                    loadingDialog.dismiss();
                    displayedUsers.clear();
                    adapter.notifyDataSetChanged();
                    if (e.success) {
                        emptyView.showNoData();
                    } else if (e.netInvalid) {
                        emptyView.showLoadFailed();
                    }
                }
                break;
            case 302:
            case 304:
                loadingDialog.dismiss();
                // The SparseArray is keyed by uid, and e.tag carries the page number that was
                // loaded.
                SparseArray<UserInfo> list = (SparseArray<UserInfo>) e.response;
                appendUsers(list, (Integer) e.tag);
                break;
            case 305:
                // Only the fans branch subscribes to 305; on a hit paging restarts from page 0
                // with loader type 2, the same type onSimple passes for this list.
                if (e.cacheHit) {
                    // reload the first page of fans
                    pageIndex = 0;
                    TaskExecutors.getInstance().executeLong(new FocusListLoader(pageIndex, 2));
                } else {
                    loadingDialog.dismiss();
                    if (e.netInvalid) {
                        emptyView.showLoadFailed();
                    }
                }
                break;
            case 3101:
            case 3102:
                // A row changes only when showErrorIfAny returns false and the event is a hit.
                // e.payload is the row index sent with focusAsync in onActionClick, and e.response
                // is the user's new fans count. On the fans list the mutual flag follows isFocus.
                if (!e.showErrorIfAny()) {
                    if (e.cacheHit) {
                        FocusUser fansUser = displayedUsers.get((Integer) e.payload);
                        fansUser.isFocus = true;
                        if (queryType == 2) {
                            fansUser.isEachFocus = true;
                        }
                        if (fansUser.mUserInfo != null) {
                            fansUser.mUserInfo.fansNum = (Integer) e.response;
                        }
                        adapter.notifyItemChanged((Integer) e.payload);
                    }
                }
                break;
            case 3103:
                // 3103, 3105 and 3203 are matched by the uid in e.tag instead of a row index, so
                // every displayed row of that user is updated.
                if (e.cacheHit)
                    updateFocusState(e, true);
                break;
            case 3105:
                if (e.cacheHit)
                    updateFocusState(e, true);
                break;
            case 3201:
            case 3202:
                if (!e.showErrorIfAny()) {
                    if (e.cacheHit) {
                        // Mirror of the 3101/3102 case, clearing the follow flags.
                        FocusUser fansUser = displayedUsers.get((Integer) e.payload);
                        fansUser.isFocus = false;
                        if (queryType == 2) {
                            fansUser.isEachFocus = false;
                        }
                        if (fansUser.mUserInfo != null) {
                            fansUser.mUserInfo.fansNum = (Integer) e.response;
                        }
                        adapter.notifyItemChanged((Integer) e.payload);
                    }
                }
                break;
            case 3203:
                if (e.cacheHit)
                    updateFocusState(e, false);
                break;
            default:
                break;
        }
    }

    /**
     * Copies page pageIndex of allUsers into displayedUsers and attaches the matching UserInfo.
     * Example: with 45 users, page 1 gives from 20 and to 40, and displayedUsers grows from 20 to
     * 40 rows. Page 2 gives from 40 and to 45 (clamped), so 5 rows are added and the total reaches
     * 45.
     */
    private void appendUsers(SparseArray<UserInfo> list, int pageIndex) {
        int from = pageIndex * 20;
        int to = from + 20;
        int singleCount = allUsers.size();
        if (to >= singleCount) {
            to = singleCount;
        }

        // from must not exceed allUsers.size(), since subList throws IndexOutOfBoundsException
        // otherwise.
        List<FocusUser> toAppend = allUsers.subList(from, to);
        displayedUsers.addAll(toAppend);

        int totalCount = displayedUsers.size();
        // Once every entry is displayed (45 of 45 in the example) load-more is switched off; it is
        // not switched back on here.
        if (totalCount == singleCount) {
            adapter.setLoadMoreEnabled(false);
        }
        adapter.notifyDataSetChanged();

        totalCount = displayedUsers.size();
        int end;
        // Clamps the loop to the rows actually present, so the slice indexes stay valid in
        // displayedUsers.
        if (to < totalCount) {
            end = to;
        } else {
            end = totalCount;
        }

        for (int i = from; i < end; i++) {
            if (i < 0 || i >= totalCount) {
                break;
            }
            FocusUser fansUser = displayedUsers.get(i);
            // Users missing from this page's SparseArray keep their current mUserInfo, and their
            // row is not redrawn.
            UserInfo ui = list.get(fansUser.mUid);
            if (ui != null) {
                fansUser.mUserInfo = ui;
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void updateFocusState(EventDispatcher.Event e, boolean isAdd) {
        // Scans all displayed rows, not just the last page.
        int count = displayedUsers.size();
        for (int i = 0; i < count; i++) {
            FocusUser fansUser = displayedUsers.get(i);
            if (fansUser.mUid == (int) e.tag) {
                fansUser.isFocus = isAdd;
                if (queryType == 2) {
                    fansUser.isEachFocus = isAdd;
                }
                if (fansUser.mUserInfo != null) {
                    fansUser.mUserInfo.fansNum = (Integer) e.response;
                }
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onActionClick(View view, int index) {
        // Recorded so the unfollow dialog can be tied to this row; index is a displayedUsers
        // position.
        clickedPosition = index;
        FocusUser user = displayedUsers.get(index);
        if (btnType == 1) {
            if (user.isFocus) {  // 取消关注
                showCancelFocusDialog();
            } else {
                if (queryType == 2) {
                    // 3101 is in the fans subscription and 3102 in the follow one; index comes
                    // back as e.payload to locate the row.
                    FriendManager.getInstance().focusAsync(user.mUid,
                            3101, index);
                } else {
                    FriendManager.getInstance().focusAsync(user.mUid,
                            3102, index);
                }
            }
        } else {
            Intent intent = new Intent(this, PrivateChatActivity.class);
            intent.putExtra("opposite_uid", user.mUid);
            // The nick is null when the row's UserInfo has not arrived yet.
            intent.putExtra("opposite_nick", user.mUserInfo != null ? user.mUserInfo.nick : null);
            startActivity(intent);
        }
    }

    private ConfirmDialog createCancelFocusDialog(Context context) {
        // Assigned to the field as well as returned, which is what showCancelFocusDialog relies
        // on.
        cancelFocusDialog = new ConfirmDialog(this);
        cancelFocusDialog.setGravity(Gravity.CENTER);
        cancelFocusDialog.setTitle(R.string.cancel_focus);
        cancelFocusDialog.setMessage(R.string.is_cancel_focus);
        cancelFocusDialog.setNegativeButton(getString(R.string.no), new CancelFansDialogListener(this));
        cancelFocusDialog.setPositiveButton(getString(R.string.yes), new FansUnfollowDialogListener(this));
        return cancelFocusDialog;
    }

    private void showCancelFocusDialog() {
        // Built once and reused until dismissCancelFocusDialog clears the field.
        if (cancelFocusDialog == null) {
            createCancelFocusDialog(this);
        }
        cancelFocusDialog.show();
    }

    private void dismissCancelFocusDialog() {
        if (cancelFocusDialog != null) {
            cancelFocusDialog.dismiss();
            cancelFocusDialog = null;
        }
    }

    @Override
    public void onSimple() {
        // Load-more callback registered with adapter.setListener; after pages 0 and 1 it requests
        // page 2.
        pageIndex++;
        TaskExecutors.getInstance().executeLong(
                new FocusListLoader(pageIndex, queryType));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the empty view. The follow list reloads from page 0.
            case R.id.no_data_root_layout:
                emptyView.hide();
                loadingDialog.show();
                if (queryType == 2) {
                    FriendManager.getInstance().refreshListAsync(2);
                } else {
                    pageIndex = 0;
                    TaskExecutors.getInstance().executeLong(new FocusListLoader(pageIndex, 1));
                }
                break;
            default:
                break;
        }
    }
}
