/*
 * Shows the new-fans notices of one session in a RecyclerView, each with a follow button. Pages
 * come from the SessionNotifier singleton's loadClanMessages, starting at id 0 and then at the
 * last loaded id when load-more fires. The follow button either asks to confirm cancelling an
 * existing follow or follows the user right away through FriendManager. Follow-related events from
 * EventDispatcher only redraw the rows. A long press asks to delete a notice, and onMessageSaved
 * then removes that notice from the list.
 */
package com.quavovo.hsing.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class SessionFansActivity extends BasicActivity
        implements EventDispatcher.EventListener, OnIntPairListener, OnSimpleListener,
        SessionNotifier.SessionListener, SessionNoticeAdapter.NoticeItemLongClickListener {

    private RecyclerView recyclerView;
    private SessionNoticeAdapter adapter;
    ArrayList<MessageItem> messages;
    private NoDataView2 emptyView;
    SessionNotifier messageManager;
    private int sessionId;
    /**
     * Both dialogs are built on first use and reused; only their confirm listeners are replaced on
     * each use.
     */
    private ConfirmDialog deleteDialog;
    private ConfirmDialog cancelFollowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_notice);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.new_fans, backListener);

        // Subscribes to the four event ids that onEvent handles, so follow changes made anywhere
        // redraw the rows.
        EventDispatcher.getInstance().subscribe(this, 3303, 3304, 3103, 3203);
        Intent intent = getIntent();
        sessionId = intent.getIntExtra("extra_session_id", 0);
        // Opening the screen marks the whole session as read.
        SessionStore.getInstance(getApplicationContext()).updateUnreadCount(sessionId, 0);

        // initEmptyView runs first so emptyView is set before initList starts the load whose
        // callback uses it.
        initEmptyView();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops events and notifier callbacks before the list is released, and dismisses the
        // dialogs so their windows do not outlive the activity.
        EventDispatcher.getInstance().unsubscribe(this);
        if (messageManager != null) {
            messageManager.removeListener(this);
            messageManager = null;
        }
        if (messages != null) {
            messages.clear();
            messages = null;
        }
        if(cancelFollowDialog != null){
            cancelFollowDialog.dismiss();
            cancelFollowDialog = null;
        }
        if(deleteDialog != null){
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    private void initList() {

        messages = new ArrayList<>();
        adapter = new SessionNoticeAdapter(this, messages, this, this);
        adapter.setListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.notice_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        messageManager = SessionNotifier.getInstance(getApplicationContext());
        messageManager.addListener(this);
        // Id 0 asks for the first page.
        messageManager.loadClanMessages(0);
    }


    private void initEmptyView() {

        emptyView = (NoDataView2) findViewById(R.id.empty);
        emptyView.setNoDataText(R.string.no_msg);
    }

    @Override
    public void onClanMessagesLoaded(ArrayList<MessageItem> items) {
        if (!items.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            messages.addAll(items);
            adapter.notifyDataSetChanged();
        }
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Below 20 items load-more is turned off, exactly 20 turns it on, and a larger page, e.g.
        // 25, leaves the setting unchanged.
        int size = items.size();
        if (size < 20) {
            adapter.setLoadMoreEnabled(false);
        } else if (size == 20) {
            adapter.setLoadMoreEnabled(true);
        }
        // Runs even when the page added nothing.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onIntPair(int viewId, int position) {

        switch (viewId) {
            case R.id.msg_list_item_action:
                MessageItem item;
                // Offline taps only show a toast and return before any item is read.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    return;
                }
                item = messages.get(position);
                // For a user already followed, a confirmation is shown whose confirm listener gets
                // this item; otherwise the user is followed at once with 3303, one of the
                // subscribed event ids.
                if (FriendManager.getInstance().isFocused(item.mUid)) {
                    if(cancelFollowDialog == null){
                        cancelFollowDialog = new ConfirmDialog(this);
                        cancelFollowDialog.setGravity(Gravity.CENTER);
                        cancelFollowDialog.setTitle(R.string.cancel_focus);
                        cancelFollowDialog.setMessage(R.string.is_cancel_focus);
                        cancelFollowDialog.setNegativeButton(getString(R.string.no), new FansCancelListener(this));
                    }
                    cancelFollowDialog.setPositiveButton(getString(R.string.yes), new FansRemoveListener(this,item));
                    cancelFollowDialog.show();
                } else {
                    FriendManager.getInstance().focus(item.mUid, 3303);
                }
                break;
            case R.id.notice_rlayout:
                Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", messages.get(position).mUid);
                ActivityNavigator.startActivitySafely(this, intent);
                break;
        }
    }

    @Override
    public void onSimple() {
        // The cursor is the mId of the last loaded notice, or 0 when there is none.
        int messageId = 0;
        if (messages != null) {
            int size = messages.size();
            if (size != 0) {
                messageId = messages.get(size - 1).mId;
            }
        }
        if (messageManager != null) {
            messageManager.loadClanMessages(messageId);
        }
    }

    @Override
    public void onItemLongClick(int viewId, int position) {
        // The delete confirmation is built once and gets a new confirm listener with the current
        // position on every long press.
        if (deleteDialog == null){
            deleteDialog = new ConfirmDialog(this);
            deleteDialog.setGravity(Gravity.CENTER);
            deleteDialog.setTitle(R.string.tip_hsing);
            deleteDialog.setMessage(R.string.delete_sure);
            deleteDialog.setNegativeButton(getString(R.string.no), new FansDismissListener(this));
        }
        deleteDialog.setPositiveButton(getString(R.string.yes), new FansDeleteListener(this, position));
        deleteDialog.show();
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {

        int eid = event.id;
        switch (eid) {
            // Each subscribed event only redraws the rows so the follow buttons show the current
            // state.
            case 3103:
            case 3203:
            case 3303:
            case 3304:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onMessageSaved(MessageItem item) {
        // On this screen the saved callback removes the notice, and shows the empty view once none
        // are left.
        messages.remove(item);
        adapter.notifyDataSetChanged();
        if (messages.size()==0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This callback and those down to onSessionAdded are no-ops on this screen.
     */
    @Override
    public void onAnswerMessagesLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onMessageUpdated(MessageItem item) {

    }

    @Override
    public void onSessionsChanged() {

    }

    @Override
    public void onMessageProcessed(MessageItem item) {

    }

    @Override
    public void onFriendMessagesLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onSessionsLoaded(ArrayList<SessionItem> items) {

    }

    @Override
    public void onChatMessagesLoaded(ArrayList<MessageItem> list) {

    }

    @Override
    public void onSystemMessagesLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onAllSessionsLoaded(ArrayList<SessionItem> list) {

    }

    @Override
    public void onSessionRemoved(SessionItem item) {

    }

    @Override
    public void onMessageRemoved(MessageItem item) {

    }

    @Override
    public void onMessageAnswered(MessageItem item) {

    }

    @Override
    public void onSessionAdded(SessionItem item) {

    }
}
