/*
 * Shows clan notices in a pull-to-refresh list that is fed page by page by the ClanMessageNotifier
 * singleton. The screen resets the unread count of the session id passed in the intent, registers
 * as a listener and asks for the first page. Pages then arrive in onClanMessagesLoaded and are
 * appended to the list the adapter shares. Pulling from the list end asks for the page after the
 * last loaded message id. Row taps, avatar and invite buttons (through onIntPair) and long-press
 * deletion each act on the tapped message; invite answers come back through onFamilyResponse.
 */
package com.quavovo.hsing.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.database.ClanMsgDbHelper;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.utils.ClanMessageNotifier;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class SessionClanActivity extends BasicActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, OnIntPairListener,
        ClanMessageNotifier.ClanMessageListener {

    /**
     * Read from the intent extra; 0 when the extra is missing.
     */
    private int sessionId;
    NoDataView2 emptyView;
    private ConfirmDialog deleteDialog;
    /**
     * Backing list shared with the adapter; pages are only appended to it, and it is set to null
     * in onDestroy.
     */
    ArrayList<ClanMsgItem> messages;
    ClanMsgAdapter adapter;
    private ListView listView;
    private PullToRefreshListView refreshList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_clan);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.clan_notice, backListener);

        // Registering before the first load lets the first page's callback reach this activity.
        ClanMessageNotifier.getInstance().addListener(this);
        Intent intent = getIntent();
        sessionId = intent.getIntExtra("extra_session_id", 0);
        // Opening the screen marks the whole session as read.
        SessionStore.getInstance(getApplicationContext()).updateUnreadCount(sessionId, 0);

        initViews();
        loadFirstPage();
    }

    private void loadFirstPage() {

        // Id 0 asks for the first page, the same value onRefresh sends when the list is empty.
        ClanMessageNotifier.getInstance().loadClanMessages(0);
    }

    private void initViews() {

        messages = new ArrayList<>();
        refreshList = (PullToRefreshListView) findViewById(R.id.ptr_recyclerview);
        // Only pulling past the bottom triggers onRefresh, which is used to load the next page.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setPullToRefreshOverScrollEnabled(false);
        refreshList.setOnRefreshListener(this);
        adapter = new ClanMsgAdapter(this, messages, this);
        listView = ((ListView) refreshList.getRefreshableView());
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        emptyView = (NoDataView2) findViewById(R.id.empty);
        emptyView.setNoDataText(R.string.no_notice);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first so the notifier stops calling back before the list is released.
        ClanMessageNotifier.getInstance().removeListener(this);
        if (messages != null) {
            messages.clear();
            messages = null;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // The cursor is the mId of the last loaded message, e.g. with 20 messages the 20th item's
        // id; it stays 0 when nothing is loaded.
        int messageId = 0;
        if (messages != null) {
            int size = messages.size();
            if (size != 0) {
                messageId = messages.get(size - 1).mId;
            }
        }
        ClanMessageNotifier.getInstance().loadClanMessages(messageId);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The refreshable ListView carries a header row, so list position 1 maps to messages index
        // 0.
        ClanMsgItem item = messages.get(position - 1);
        // Subtype 2 opens the sender's space, subtypes 3 to 8 open the clan home page, and any
        // other subtype does nothing.
        switch (item.mSubType) {
            case 2:
                openUserSpace(item.mUid);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // A Clan object is built from the message so its fid and the object itself can be
                // passed to the web page.
                Clan clan = new Clan(item.mClanId, item.mClanName, item.mHeadImg);
                Intent intent = new Intent(this, ActivityWebActivity.class);
                intent.putExtra("base_webview_url", ApiUrls.familyHomePageUrl);
                intent.putExtra("extra_uid", HSingApplication.getInstance().getUid());
                intent.putExtra("extra_fid", clan.getFid());
                intent.putExtra("extra_object", clan);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog and its cancel button are built once; the confirm listener is replaced on
        // every long press so it carries the current position.
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(this);
            deleteDialog.setGravity(Gravity.CENTER);
            deleteDialog.setTitle(R.string.tip_hsing);
            deleteDialog.setMessage(R.string.delete_sure);
            deleteDialog.setNegativeButton(getString(R.string.no), new CancelClanDialogListener(this));
        }
        deleteDialog.setPositiveButton(getString(R.string.yes), new DeleteClanMsgListener(this, position));
        deleteDialog.show();
        // Returning true consumes the long press so no item click follows it.
        return true;
    }

    @Override
    public void onIntPair(int viewId, int position) {

        switch (viewId) {
            case R.id.msg_list_item_portrait:
                // Adapter callbacks pass a direct index into messages, without the header offset
                // used in onItemClick.
                ClanMsgItem item = messages.get(position);
                if ((item.mSubType == 1)
                        || (item.mSubType == 2)) {
                    Intent intent = new Intent(this, UserSpaceActivity.class);
                    intent.putExtra("uid", item.mUid);
                    startActivity(intent);
                }
                break;

            case R.id.msg_list_item_answer_agree_btn:
                item = messages.get(position);
                // The last argument is true to accept the invite and false to decline; the outcome
                // arrives in onFamilyResponse.
                ClanMessageNotifier.getInstance().respondFamilyInvite(item.mId, item.mClanId, item.mUid, true);
                break;

            case R.id.msg_list_item_answer_reject_btn:
                item = messages.get(position);
                ClanMessageNotifier.getInstance().respondFamilyInvite(item.mId, item.mClanId, item.mUid, false);
                break;
        }
    }

    @Override
    public void onClanMessagesLoaded(ArrayList<ClanMsgItem> items) {

        // The refresh indicator is stopped even when the page is null or empty.
        refreshList.onRefreshComplete();
        if (items != null && !items.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            messages.addAll(items);
            adapter.notifyDataSetChanged();
        }
        // The empty view is shown only when nothing at all has been loaded, not merely when the
        // last page was empty.
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFamilyResponse(boolean agreed, String response, int msgId) {

        // Callbacks that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        if (agreed) {
            // Finds the message by id, stores the response, redraws the list and saves the change
            // through ClanMsgDbHelper; only the first match is updated.
            for (ClanMsgItem item : messages) {
                if (item.mId == msgId) {
                    item.mAnswer = response;
                    adapter.notifyDataSetChanged();
                    ClanMsgDbHelper.getInstance(getApplicationContext()).updateItem(item);
                    return;
                }
            }
        } else {
            // When agreed is false, only a network warning toast is shown.
            ToastUtils.show(getApplicationContext(), R.string.net_is_invalid_tip);
        }
    }

    private void openUserSpace(int uid) {

        // A uid of 0 means there is no user to open.
        if (uid != 0) {
            Intent intent = new Intent(this, UserSpaceActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

}
