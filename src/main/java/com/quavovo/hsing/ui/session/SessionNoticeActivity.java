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
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class SessionNoticeActivity extends BasicActivity implements OnIntPairListener,
	OnSimpleListener, SessionNotifier.SessionListener, SessionNoticeAdapter.NoticeItemLongClickListener {
	
	private RecyclerView recyclerView;
	private NoDataView2 emptyView;
	private SessionNoticeAdapter adapter;
	ArrayList<MessageItem> messages;
	private int activityType;
	private ConfirmDialog deleteDialog;
	SessionNotifier sessionManager;
	private int sessionId;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_notice);
		
		if (getIntent() != null) {
			activityType = getIntent().getIntExtra("extra_activity", 0);
			sessionId = getIntent().getIntExtra("extra_session_id", 0);
		}
		
		// activity type 10 shows chorus notices, anything else shows likes
		if (activityType == 10) {
			ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.chorus_notice, backListener);
		} else {
			ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.good, backListener);
		}
		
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
		requestMessages(0);
	}
	
	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.notice_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		
		emptyView = (NoDataView2) findViewById(R.id.empty);
		
		if (activityType != 10) {
			emptyView.setNoDataText(R.string.no_good);
		}
	}
	
	private void requestMessages(final int lastId) {
		if (sessionManager != null) {
			if (activityType == 10) {
				sessionManager.loadAnswerMessages(lastId);
			} else {
				sessionManager.loadFriendMessages(lastId);
			}
		}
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
			Intent intent = new Intent(SessionNoticeActivity.this, UserSpaceActivity.class);
			intent.putExtra("uid", messages.get(pos).mUid);
			
			ActivityNavigator.startActivitySafely(SessionNoticeActivity.this, intent);
			break;
			
		case R.id.msg_list_item_work:
			Intent songIntent = new Intent(SessionNoticeActivity.this, FriendsSongActivity.class);
			songIntent.putExtra("extra_song_id", messages.get(pos).mSongId);
			
			ActivityNavigator.startActivitySafely(SessionNoticeActivity.this, songIntent);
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
		
		requestMessages(lastId);
	}
	
	@Override
	public void onItemLongClick(int viewId, int pos) {
		if (deleteDialog == null) {
			deleteDialog = new ConfirmDialog(this);
			deleteDialog.setGravity(Gravity.CENTER);
			deleteDialog.setTitle(R.string.tip_hsing);
			deleteDialog.setMessage(R.string.delete_sure);
			deleteDialog.setNegativeButton(getString(R.string.no), new NoticeCancelListener(this));
		}
		
		deleteDialog.setPositiveButton(getString(R.string.yes), new NoticeDeleteListener(this, pos));
		deleteDialog.show();
	}
	
	private void appendMessages(ArrayList<MessageItem> messages) {
		if (!messages.isEmpty()) {
			emptyView.setVisibility(View.INVISIBLE);
			this.messages.addAll(messages);
			adapter.notifyDataSetChanged();
		}
		
		if (this.messages.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		
		int count = messages.size();
		if (count <= 0 && count < 20) {
			adapter.setLoadMoreEnabled(false);
		} else if (count == 20) {
			adapter.setLoadMoreEnabled(true);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	private void removeMessage(MessageItem message) {
		this.messages.remove(message);
		adapter.notifyDataSetChanged();
		
		if (this.messages.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSessionsLoaded(ArrayList<SessionItem> sessions) {}

	@Override
	public void onChatMessagesLoaded(ArrayList<MessageItem> messages) {}

	@Override
	public void onSystemMessagesLoaded(ArrayList<MessageItem> messages) {}

	@Override
	public void onFriendMessagesLoaded(ArrayList<MessageItem> messages) {
		appendMessages(messages);
	}

	@Override
	public void onAllSessionsLoaded(ArrayList<SessionItem> sessions) {}

	@Override
	public void onSessionAdded(SessionItem session) {}

	@Override
	public void onSessionRemoved(SessionItem session) {}

	@Override
	public void onMessageRemoved(MessageItem message) {}

	@Override
	public void onMessageAnswered(MessageItem message) {}

	@Override
	public void onMessageProcessed(MessageItem message) {
		removeMessage(message);
	}

	@Override
	public void onSessionsChanged() {}

	@Override
	public void onClanMessagesLoaded(ArrayList<MessageItem> messages) {}

	@Override
	public void onMessageSaved(MessageItem message) {}

	@Override
	public void onAnswerMessagesLoaded(ArrayList<MessageItem> messages) {
		appendMessages(messages);
	}

	@Override
	public void onMessageUpdated(MessageItem message) {
		removeMessage(message);
	}
}
