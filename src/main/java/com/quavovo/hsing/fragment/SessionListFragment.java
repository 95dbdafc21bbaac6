/*
 * Lists message sessions for one session type taken from the "mSessionType" argument. It registers
 * with the shared SessionNotifier when the activity is created, asks it on every resume to load
 * all sessions (type 0) or recent ones (other types), and fills its list from the loaded callback
 * matching its type, then passes the listed uids back through saveSessionIds. Tapping a row opens
 * a screen chosen by the session's mType; long-pressing a deletable row shows a reusable
 * confirmation dialog. The listener is removed and the notifier reference dropped in
 * onDestroyView.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.ui.session.SessionClanActivity;
import com.quavovo.hsing.ui.session.SessionCommentActivity;
import com.quavovo.hsing.ui.session.SessionFansActivity;
import com.quavovo.hsing.ui.session.SessionGiftActivity;
import com.quavovo.hsing.ui.session.SessionHiActivity;
import com.quavovo.hsing.ui.session.SessionItemAdapter;
import com.quavovo.hsing.ui.session.SessionNoticeActivity;
import com.quavovo.hsing.ui.session.SessionNotifier;
import com.quavovo.hsing.ui.session.SessionNotifier.SessionListener;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.SessionItemComparator;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SessionListFragment extends Fragment implements OnClickListener, OnItemClickListener, OnItemLongClickListener, SessionListener {
    private ArrayList<SessionItem> sessions;
    private SessionItemAdapter adapter;
    /**
     * Package-private so DeleteConfirmListener can post the confirmed session; null after
     * onDestroyView.
     */
    SessionNotifier sessionManager;
    private ListView listView;
    private NoDataView2 emptyView;
    private ConfirmDialog deleteDialog;
    /**
     * Id of the session the hosting activity was opened for, from its "extra_session_id" extra and
     * 0 when absent; used in onPause for type 1.
     */
    private int sessionId;
    private SessionItemComparator comparator = new SessionItemComparator();
    /**
     * Also read by DeleteConfirmListener. Any value but 0 loads recent sessions, yet only 0 and 1
     * accept a loaded list in the callbacks below.
     */
    int sessionType = 0;

    public SessionListFragment() {
        this.sessionType = 0;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null, since getInt is called on it directly; a missing key gives type
        // 0.
        this.sessionType = args.getInt("mSessionType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because initData attaches the adapter to listView.
        initViews();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reused delete dialog is dismissed with the view so it does not outlive the window;
        // clearing it makes the next long press build a new one for the current activity.
        if (this.deleteDialog != null) {
            this.deleteDialog.dismiss();
            this.deleteDialog = null;
        }
        // Removal has to come before the field is cleared, since the listener is removed through
        // it.
        this.sessionManager.removeListener(this);
        this.sessionManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sessions reload on every resume, so returning from a chat or session screen shows
        // current data, and the message notification is cleared while the list is on screen.
        loadSessions();
        NotificationHelper.cancelNotification(NotificationHelper.MESSAGE_NOTIFY_ID);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only type 1 writes back: the Hi unread total becomes the unread count of the session
        // identified by sessionId.
        if (this.sessionType == 1) {
            int unreadCount = SessionStore.getInstance(getActivity().getApplicationContext()).getHiUnreadTotal();
            SessionStore.getInstance(getActivity().getApplicationContext()).updateUnreadCount(this.sessionId, unreadCount);
        }
    }

    private void initViews() {
        this.emptyView = (NoDataView2) getView().findViewById(R.id.empty);
        this.emptyView.setNoDataText((int) R.string.no_msg);
        this.emptyView.setImageVisible(true);
        this.listView = (ListView) getView().findViewById(R.id.listview);
        this.listView.setDivider(null);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
    }

    private void initData() {
        this.sessionId = getActivity().getIntent().getIntExtra("extra_session_id", 0);
        this.sessions = new ArrayList();
        this.adapter = new SessionItemAdapter(getActivity(), this.sessions);
        this.listView.setAdapter(this.adapter);
        this.sessionManager = SessionNotifier.getInstance(getActivity().getApplicationContext());
        this.sessionManager.addListener(this);
    }

    // Hands the uids of the listed sessions to the session notifier
    private void fetchSessionStatuses() {
        ArrayList<Integer> sessionIds = new ArrayList();
        Iterator it = this.sessions.iterator();
        while (it.hasNext()) {
            sessionIds.add(Integer.valueOf(((SessionItem) it.next()).mUid));
        }
        this.sessionManager.saveSessionIds(sessionIds);
    }

    @Override
    public void onSessionsChanged() {
        // A change can arrive after the fragment is detached or its activity is finishing; the
        // guards skip the refresh then, and adapter is null until initData runs.
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClanMessagesLoaded(ArrayList<MessageItem> arrayList) {
    }

    @Override
    public void onMessageSaved(MessageItem item) {
    }

    @Override
    public void onAnswerMessagesLoaded(ArrayList<MessageItem> arrayList) {
    }

    @Override
    public void onMessageUpdated(MessageItem item) {
    }

    @Override
    public void onSessionsLoaded(ArrayList<SessionItem> arrayList) {
        // Only type 0 takes this result; null is ignored, and the list is sorted with
        // SessionItemComparator before it replaces the shown rows.
        if (arrayList != null && this.sessionType == 0) {
            Collections.sort(arrayList, this.comparator);
            this.sessions.clear();
            this.sessions.addAll(arrayList);
            this.adapter.notifyDataSetChanged();
            fetchSessionStatuses();
        }
    }

    @Override
    public void onAllSessionsLoaded(ArrayList<SessionItem> arrayList) {
        // Only type 1 takes this result, kept in the order given, without sorting.
        if (arrayList != null && this.sessionType == 1) {
            this.sessions.clear();
            this.sessions.addAll(arrayList);
            this.adapter.notifyDataSetChanged();
            fetchSessionStatuses();
        }
    }

    /** Type 0 lists all sessions, the other type the recent ones. */
    private void loadSessions() {
        if (this.sessionType == 0) {
            this.sessionManager.loadAllSessions();
        } else {
            this.sessionManager.loadRecentSessions();
        }
    }

    @Override
    public void onSessionRemoved(SessionItem item) {
        // Session removal and the processed, answered and removed message events all reload every
        // session, whatever sessionType is.
        this.sessionManager.loadAllSessions();
    }

    @Override
    public void onSessionAdded(SessionItem item) {
        // An added session reloads the sessions the way onResume does for this fragment's type.
        loadSessions();
    }

    @Override
    public void onMessageProcessed(MessageItem message) {
        this.sessionManager.loadAllSessions();
    }

    @Override
    public void onMessageAnswered(MessageItem message) {
        this.sessionManager.loadAllSessions();
    }

    @Override
    public void onMessageRemoved(MessageItem message) {
        this.sessionManager.loadAllSessions();
    }

    @Override
    public void onChatMessagesLoaded(ArrayList<MessageItem> arrayList) {
    }

    @Override
    public void onSystemMessagesLoaded(ArrayList<MessageItem> arrayList) {
    }

    @Override
    public void onFriendMessagesLoaded(ArrayList<MessageItem> arrayList) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // ListView positions include header views, so the header count is subtracted to index
        // sessions; e.g. with one header, position 3 maps to index 2.
        SessionItem sessionItem = (SessionItem) this.sessions.get(position - ((ListView) parent).getHeaderViewsCount());
        // 96 and 103 both open SessionNoticeActivity, told apart by extra_activity 10 or 0; any
        // mType not listed, such as 100, opens a private chat with the session's uid.
        switch (sessionItem.mType) {
            case 96:
                intent = new Intent(getActivity(), SessionNoticeActivity.class);
                intent.putExtra("extra_activity", 10);
                break;
            case 97:
                intent = new Intent(getActivity(), SessionFansActivity.class);
                break;
            case 98:
                intent = new Intent(getActivity(), SessionClanActivity.class);
                break;
            case 99:
                intent = new Intent(getActivity(), SessionHiActivity.class);
                break;
            case 101:
                intent = new Intent(getActivity(), SessionCommentActivity.class);
                break;
            case 102:
                intent = new Intent(getActivity(), SessionGiftActivity.class);
                break;
            case 103:
                intent = new Intent(getActivity(), SessionNoticeActivity.class);
                intent.putExtra("extra_activity", 0);
                break;
            default:
                intent = new Intent(getActivity(), PrivateChatActivity.class);
                intent.putExtra("opposite_uid", sessionItem.mUid);
                break;
        }
        // Every branch adds the session's id under "extra_session_id", the same key initData reads
        // from the hosting activity.
        intent.putExtra("extra_session_id", sessionItem.mId);
        ActivityNavigator.startActivitySafely(getActivity(), intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        SessionItem sessionItem = (SessionItem) this.sessions.get(position - ((ListView) parent).getHeaderViewsCount());
        // Comment, gift and notice sessions cannot be deleted
        if (!(sessionItem.mType == 101 || sessionItem.mType == 102 || sessionItem.mType == 103)) {
            // Built once and reused; title, message, gravity 17 (Gravity.CENTER) and the cancel
            // button never change.
            if (this.deleteDialog == null) {
                this.deleteDialog = new ConfirmDialog(getActivity());
                this.deleteDialog.setGravity(17);
                this.deleteDialog.setTitle((int) R.string.tip_hsing);
                this.deleteDialog.setMessage((int) R.string.confirm_delete_this_msg);
                this.deleteDialog.setNegativeButton(getString(R.string.no), new DeleteCancelListener(this));
            }
            // The positive button is replaced on every long press, so it always carries the
            // session just pressed rather than the first one.
            this.deleteDialog.setPositiveButton(getString(R.string.yes), new DeleteConfirmListener(this, sessionItem));
            this.deleteDialog.show();
        }
        // Returning true consumes the long press even for non-deletable types, so no item click
        // follows.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Any click routed here reloads all sessions, whatever the type.
        this.sessionManager.loadAllSessions();
    }
}
