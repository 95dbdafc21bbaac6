package com.quavovo.hsing.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class SessionGiftActivity extends BasicActivity implements OnIntPairListener,
		OnSimpleListener, SessionNotifier.SessionListener, SessionNoticeAdapter.NoticeItemLongClickListener {
	private SessionNoticeAdapter adapter;
	private RecyclerView recyclerView;
	private NoDataView2 emptyView;
	ArrayList<MessageItem> messages;
	private ConfirmDialog deleteDialog;
	SessionNotifier sessionManager;
	private int sessionId;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_notice);
		
		ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.gift, backListener);
		
		sessionId = getIntent().getIntExtra("extra_session_id", 0);
		SessionStore.getInstance(getApplicationContext()).updateUnreadCount(sessionId, 0);
		
		initViews();
		setupList();
	}
	
	private void setupList() {
		messages = new ArrayList<MessageItem>();
		
		adapter = new SessionNoticeAdapter(this, messages, this, this);
		adapter.setLongClickListener(this);
		recyclerView.setAdapter(adapter);

		sessionManager = SessionNotifier.getInstance(getApplicationContext());
		sessionManager.addListener(this);
		
		sessionManager.loadSystemMessages(0);
	}
	
	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.notice_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		
		emptyView = (NoDataView2) findViewById(R.id.empty);
		emptyView.setNoDataText(R.string.no_gift);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (sessionManager != null) {
			sessionManager.removeListener(this);
			sessionManager = null;
		}
		
		if (messages != null) {
			messages.clear();
			messages = null;
		}
	}
	
	@Override
	public void onIntPair(int viewId, int pos) {
		switch (viewId) {
		case R.id.notice_rlayout:
			Intent intent = new Intent(SessionGiftActivity.this, UserSpaceActivity.class);
			intent.putExtra("uid", messages.get(pos).mUid);
			
			ActivityNavigator.startActivitySafely(SessionGiftActivity.this, intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSimple() {
		int lastId = 0;
		if (messages != null) {
			final int count = messages.size();
			if (count != 0) {
				lastId = messages.get(count - 1).mId;
			}
		}
		
		if (sessionManager != null) {
			sessionManager.loadSystemMessages(lastId);
		}
	}

	@Override
	public void onItemLongClick(int viewId, int pos) {
		if (deleteDialog == null) {
			deleteDialog = new ConfirmDialog(this);
			deleteDialog.setGravity(Gravity.CENTER);
			deleteDialog.setTitle(R.string.tip_hsing);
			deleteDialog.setMessage(R.string.delete_sure);
			deleteDialog.setNegativeButton(getString(R.string.no), new GiftCancelListener(this));
		}
		
		deleteDialog.setPositiveButton(getString(R.string.yes), new GiftDeleteListener(this, pos));
		deleteDialog.show();
	}

	@Override
	public void onSystemMessagesLoaded(ArrayList<MessageItem> messages) {
		if (!messages.isEmpty()) {
			emptyView.setVisibility(View.INVISIBLE);
			this.messages.addAll(messages);
			adapter.notifyDataSetChanged();
		}
		
		if (this.messages.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		
		// a full page means more may be available
		if (messages.size() >= 20) {
			adapter.setLoadMoreEnabled(true);
		} else {
			adapter.setLoadMoreEnabled(false);
		}
	}

	@Override
	public void onSessionsLoaded(ArrayList<SessionItem> sessions) {}

	@Override
	public void onChatMessagesLoaded(ArrayList<MessageItem> messages) {}

	@Override
	public void onFriendMessagesLoaded(ArrayList<MessageItem> messages) {}

	@Override
	public void onAllSessionsLoaded(ArrayList<SessionItem> sessions) {}

	@Override
	public void onSessionAdded(SessionItem session) {}

	@Override
	public void onSessionRemoved(SessionItem session) {}

	@Override
	public void onMessageRemoved(MessageItem session) {}

	@Override
	public void onMessageAnswered(MessageItem message) {
		messages.remove(message);
		adapter.notifyDataSetChanged();
		
		if (messages.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMessageProcessed(MessageItem message) {}

	@Override
	public void onSessionsChanged() {}

	@Override
	public void onClanMessagesLoaded(ArrayList<MessageItem> messages) {}

	@Override
	public void onMessageSaved(MessageItem message) {}

	@Override
	public void onAnswerMessagesLoaded(ArrayList<MessageItem> messages) {}

	@Override
	public void onMessageUpdated(MessageItem message) {}
}
