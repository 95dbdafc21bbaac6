/*
 * Lists comment messages for one session in a RecyclerView that is filled page by page from the
 * SessionNotifier singleton. Tapping a comment stores its index in selectedPosition and opens an
 * action menu whose rows reply, open the song page, delete or cancel. Replying shows the chat
 * input bar with a reply hint, and onSend posts the typed text for the selected message as a
 * PostComment request. Long-pressing asks for delete confirmation, and removals come back through
 * onMessageRemoved. Of the SessionListener callbacks, only onChatMessagesLoaded and
 * onMessageRemoved do any work here.
 */
package com.quavovo.hsing.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.listener.OnIntPairCountListener;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.InterceptRelativeLayout;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class SessionCommentActivity extends BasicActivity
        implements OnIntPairListener, OnIntPairCountListener, OnSimpleListener,
        SessionNotifier.SessionListener, ChatInputLayout.ChatCallback, InterceptRelativeLayout.InterceptWatcher {

    private int sessionId;
    private ArrayList<ListDialogs.ListItem> menuItems;
    private SessionCommentAdapter adapter;
    private ConfirmDialog deleteDialog;
    private MenuClickListener menuListener;
    private NoDataView2 emptyView;
    /**
     * Set by onIntPair and read later by MenuClickListener and onSend; it stays 0 until the first
     * tap, so an early send targets the first message.
     */
    private int selectedPosition;
    private ActionMenu actionMenu;
    ArrayList<MessageItem> messages;
    private RecyclerView recyclerView;
    LoadingDialog loadingDialog;
    SessionNotifier messageManager;
    private ChatInputLayout inputBar;
    private InterceptRelativeLayout interceptLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_comment);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.comment, backListener);

        Intent intent = getIntent();
        sessionId = intent.getIntExtra("extra_session_id", 0);
        // Opening the screen marks the whole session as read.
        SessionStore.getInstance(getApplicationContext()).updateUnreadCount(sessionId, 0);

        initViews();
        initData();
    }

    private void initData() {

        // The listener is added before loadChatMessages(0) so the first page is delivered to this
        // activity.
        messageManager = SessionNotifier.getInstance(getApplicationContext());
        messageManager.addListener(this);
        messageManager.loadChatMessages(0);

        // The order of the rows must match the switch in MenuClickListener: 0 reply, 1 song page,
        // 2 delete, and 3 cancel, which falls to the default case.
        menuItems = new ArrayList<>();
        menuItems.add(new ListDialogs.ListItem(getString(R.string.friends_song_comment_layout_answer), false, 0));
        menuItems.add(new ListDialogs.ListItem(getString(R.string.to_song_page), false, 0));
        menuItems.add(new ListDialogs.ListItem(getString(R.string.delete), false, 1));
        menuItems.add(new ListDialogs.ListItem(getString(R.string.cancel), false, 0));
        menuListener = new MenuClickListener();

    }

    private void initViews() {

        inputBar = (ChatInputLayout) findViewById(R.id.chat_bottombar);
        inputBar.setChatCallback(this);
        loadingDialog = new LoadingDialog(this);
        messages = new ArrayList<>();
        adapter = new SessionCommentAdapter(this, messages, this);
        adapter.setListener(this);
        adapter.setLongClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        emptyView = (NoDataView2) findViewById(R.id.empty);
        emptyView.setNoDataText(R.string.no_comment);
        // The intercept layout watches the input bar, and onIntercept hides the bar.
        interceptLayout = (InterceptRelativeLayout) findViewById(R.id.intercept_main_layout);
        interceptLayout.setWatcher(this);
        interceptLayout.setWatchView(inputBar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters and drops every reference; the menu and loading dialogs are dismissed so
        // their windows do not outlive the activity.
        if (messageManager != null) {
            messageManager.removeListener(this);
            messageManager = null;
        }
        if (messages != null) {
            messages.clear();
            messages = null;
        }
        if (menuItems != null) {
            menuItems.clear();
            menuItems = null;
        }
        if (actionMenu != null) {
            actionMenu.dismiss();
            actionMenu = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onChatMessagesLoaded(ArrayList<MessageItem> items) {

        // items must not be null; an empty page changes nothing, and the empty view appears only
        // if no messages are loaded at all.
        if (!items.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            messages.addAll(items);
            adapter.notifyDataSetChanged();
        }
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // A full page of 20 or more turns load-more on, e.g. 20 items enable it and 7 disable it.
        if (items.size() >= 20) {
            adapter.setLoadMoreEnabled(true);
        } else {
            adapter.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onMessageRemoved(MessageItem item) {

        // Removes the message by equality, and shows the empty view once the last one is gone.
        messages.remove(item);
        adapter.notifyDataSetChanged();
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This callback and those down to onSessionAdded are no-ops on this screen.
     */
    @Override
    public void onMessageProcessed(MessageItem item) {

    }

    @Override
    public void onSessionsChanged() {

    }

    @Override
    public void onClanMessagesLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onMessageSaved(MessageItem item) {

    }

    @Override
    public void onAnswerMessagesLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onMessageUpdated(MessageItem item) {

    }

    @Override
    public void onFriendMessagesLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onSessionsLoaded(ArrayList<SessionItem> items) {

    }

    @Override
    public void onAllSessionsLoaded(ArrayList<SessionItem> list) {

    }

    @Override
    public void onSystemMessagesLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onSessionRemoved(SessionItem item) {

    }

    @Override
    public void onMessageAnswered(MessageItem item) {

    }

    @Override
    public void onSessionAdded(SessionItem item) {

    }

    @Override
    public void onIntPair(int viewId, int position) {

        switch (viewId) {
            // A new action menu is built on every tap and stored so MenuClickListener can close
            // it.
            case R.id.msg_list_item_content_layout:
                selectedPosition = position;
                actionMenu = ListDialogs.createListDialog(this, menuItems, menuListener);
                actionMenu.show();
                break;

            case R.id.msg_list_item_portrait:
                selectedPosition = position;
                Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", messages.get(position).mUid);
                ActivityNavigator.startActivitySafely(this, intent);
                break;

            case R.id.msg_list_item_answer:
                selectedPosition = position;
                // The bounds check keeps a stale position from reading past the end of the list.
                if ((messages != null) && (messages.size() > selectedPosition)) {
                    showReplyHint(messages.get(selectedPosition));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIntPairCount(int viewId, int position) {

        switch (viewId) {
            case R.id.msg_list_item_content_layout:
                // The dialog and its cancel button are built once; the confirm listener is
                // replaced each time so it carries the current position.
                if (deleteDialog == null){
                    deleteDialog = new ConfirmDialog(this);
                    deleteDialog.setGravity(Gravity.CENTER);
                    deleteDialog.setTitle(R.string.tip_hsing);
                    deleteDialog.setMessage(R.string.delete_sure);
                    deleteDialog.setNegativeButton(getString(R.string.no), new CancelCommentDialogListener(this));
                }
                deleteDialog.setPositiveButton(getString(R.string.yes), new DeleteCommentListener(this, position));
                deleteDialog.show();
                break;
        }
    }

    /**
     * Acts on the message at selectedPosition, which was stored when the menu was opened.
     */
    private final class MenuClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(
                AdapterView<?> parent,
                View view, int position, long id) {

            switch (position) {
                case 0:
                    showReplyHint(messages.get(selectedPosition));
                    break;
                case 1:
                    Intent intent = new Intent(SessionCommentActivity.this, FriendsSongActivity.class);
                    intent.putExtra("extra_song_id", messages.get(selectedPosition).mSongId);
                    ActivityNavigator.startActivitySafely(SessionCommentActivity.this, intent);
                    break;
                case 2:
                    // Only asks the notifier to remove the message; the list itself changes when
                    // onMessageRemoved is called back.
                    messageManager.postMessageRemove(messages.get(selectedPosition));
                    break;
                default:
                    break;
            }
            // The menu is closed after any row, including the cancel row.
            actionMenu.cancel();
        }
    }

    private void sendComment(MessageItem item) {

        // Collapses runs of blank lines, e.g. "a\n\n\nb" becomes "a\nb" and "\r\n\n" becomes
        // "\r\n".
        String comment = inputBar.editItem.getEditText().getText().toString()
                .replaceAll("\r\n{2,}", "\r\n")
                .replaceAll("\r{2,}", "\r")
                .replaceAll("\n{2,}", "\n");
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), R.string.net_is_invalid_tip, Toast.LENGTH_SHORT).show();
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // The bundle goes to both the callback and the request helper; extra_answer_uid and
        // extra_uid both hold the author of the message being answered.
        Bundle bundle = new Bundle();
        bundle.putInt("extra_song_id", item.mSongId);
        bundle.putString("extra_song_name", item.mSong);
        bundle.putInt("extra_answer_uid", item.mUid);
        bundle.putInt("extra_answer_id", item.mId);
        bundle.putString("extra_answer", item.mComment);
        bundle.putInt("extra_uid", item.mUid);
        bundle.putString("extra_comment", comment);
        RequestParams params = new RequestParams();
        params.put("action", "PostComment");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("songId", item.mSongId);
        params.put("comment", comment);
        // toUid is sent only when the message has a non-zero author, so the comment is addressed
        // to that user.
        if (item.mUid != 0) {
            params.put("toUid", item.mUid);
        }
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, new CommentResultCallback(this, bundle), 0, bundle);
    }

    private void showReplyHint(MessageItem item) {

        // With a name the hint reads like "reply @name:", otherwise the generic comment hint is
        // used.
        if (item.mName != null) {
            inputBar.editItem.getEditText().setHint(getString(R.string.friends_song_comment_layout_answer) + " @" + item.mName + ":");
        } else {
            inputBar.editItem.getEditText().setHint(R.string.comment_hint);
        }
        inputBar.showInput(true, true);
    }

    @Override
    public void onSend(String content) {

        // The content argument is not used; sendComment reads the text from the input bar itself
        // and then the bar is hidden.
        sendComment(messages.get(selectedPosition));
        onIntercept();
    }

    @Override
    public void onEmojiClick() {

    }

    @Override
    public boolean onIntercept() {
        inputBar.hideInput();
        // Returning true reports the touch as handled.
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back closes the emoji panel first, then the input bar, and only then the activity.
        if (inputBar.emojiLayout.getVisibility() == View.VISIBLE) {
            inputBar.emojiLayout.setVisibility(View.GONE);
        } else if (inputBar.getVisibility() == View.VISIBLE) {
            onIntercept();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSimple() {
        // Loads the page after the last message's id, or the first page (id 0) when the list is
        // empty or already released.
        int messageId = 0;
        if (messages != null) {
            int size = messages.size();
            if (size >= 1) {
                messageId = messages.get(size - 1).mId;
            }
        }
        if (messageManager != null) {
            messageManager.loadChatMessages(messageId);
        }
    }
}
