/*
 * Runs a one-to-one chat screen with a single other user, whose uid comes from the launching
 * intent. It loads the stored conversation through IMMessageManager, and the result arrives as an
 * EventDispatcher event (6004 for the first page, 6005 for older pages). Once the first page is
 * handled, the activity registers with the session manager for incoming messages and send results.
 * Those callbacks are wrapped as events 6002 and 6003 and posted to a main-looper Handler, so
 * every list change passes through onEvent on the UI thread. The shared message list backs the
 * adapter and is edited in place, followed by the matching adapter notification.
 */
package com.quavovo.hsing.activity;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PrivateChatAdapter;
import com.quavovo.hsing.database.IMMessageDb;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.event.IMMessageListener;
import com.quavovo.hsing.event.SendResultListener;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.IMMessageManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一对一聊天Activity
 */
public class PrivateChatActivity extends BasicActivity implements Handler.Callback,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<RecyclerView>,
		PrivateChatAdapter.OnChatItemClickListener, DialogHelper.DialogClickListener,
		EventDispatcher.EventListener, IMMessageListener,
		SendResultListener, UserInfoManager.UserInfoCallback, ChatInputLayout.ChatCallback {

	private static final String TAG = PrivateChatActivity.class.getSimpleName();
	
	private PullToRefreshRecyclerView refreshLayout;//下拉刷新布局
	private RecyclerView recyclerView;
	
	private LinearLayoutManager layoutManager;
	private PrivateChatAdapter adapter;
	private ChatInputLayout inputLayout;
	
	/**
	 * Backing list handed to the adapter at construction, so it must be changed in place and never
	 * reassigned; it holds chat messages and the inserted time-header items (view type 6).
	 */
	private ArrayList<IMMessage> messages;
	/**
	 * These three fields are written both by scrollOnNewMessage and by ScrollListener.onScrolled,
	 * with child count stored in firstVisiblePosition and first visible position stored in
	 * visibleItemCount; readers only use their sum, except the older-page scroll offset.
	 */
	private int visibleItemCount;
	private int firstVisiblePosition;
	private int totalItemCount;
	
	private int oppositeUid;
	private String oppositeNick;// 会话对象昵称(导航栏标题中显示)
	private UserInfo oppositeUser;

	private Handler handler;
	private ScrollToBottomTask scrollToBottomTask;
	
	private ActionMenu actionDialog;
	/**
	 * Adapter position from the last text long-press, read by onItemClick once the action dialog
	 * item is chosen.
	 */
	private int selectedPosition;
	
	private ConfirmDialog confirmDialog;
	/**
	 * Adapter position from the last resend tap, read by the confirm dialog's OK handler.
	 */
	private int selectedMessagePosition;
	
	private int sessionId;
	
	/**
	 * True while the list is dragged or settling; it blocks the automatic scroll-to-bottom on new
	 * messages.
	 */
	private boolean isScrolling = false;
	/**
	 * Paging cursor sent with each load request; -1 for the first load, then replaced by the tag
	 * of every successful page so the next pull fetches the batch before it.
	 */
	private long lastCursor = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_chat);
		
		// Order matters: views and adapter are built first because onRetry calls
		// adapter.setOtherHeadImg and creates the handler. Subscribing before submitTask ensures
		// the load result event is not missed.
		onStopped();
		EventDispatcher.getInstance().subscribe(this, 6004,
				6005);
		onRetry();
		initDialogs();
		IMMessageManager.submitTask(6004,
				oppositeUid, lastCursor, false);
	}
	
	private void onStopped(){
		refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.activity_private_chat_recyclerview);
		recyclerView = refreshLayout.getRefreshableView();
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new PrivateChatAdapter.SpaceItemDecoration());
		recyclerView.setOnScrollListener(new ScrollListener());
		
		inputLayout = (ChatInputLayout) findViewById(R.id.activity_private_chat_input_layout);
		inputLayout.setChatCallback(this);
		inputLayout.setMaxWords(140);
		// Pull-to-refresh starts disabled; it is only enabled after a first page actually arrives.
		inputLayout.setActionType(101);
		
		messages = new ArrayList<IMMessage>();
		adapter = new PrivateChatAdapter(messages);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	private void onRetry() {
		// If no opposite uid is passed, the activity finishes, but onCreate still goes on to
		// initDialogs and submitTask, so the dialogs exist for onDestroy.
		Intent intent = getIntent();
		oppositeUid = intent.getIntExtra("opposite_uid", 0);
		oppositeNick = intent.getStringExtra("opposite_nick");
		sessionId = intent.getIntExtra("extra_session_id", 0);
		
		if (oppositeUid == 0) {
			ToastUtils.show(getApplicationContext(), R.string.error);
			finish();
			return;
		}

		if (oppositeNick != null) {
			ToolbarUtils.setEllipsizedBackTitle(getToolbar(), this, oppositeNick, backListener);
		}
		
		// May return a cached user at once or null; in either case this activity is passed as the
		// callback, and onUserInfo applies a later result. A loaded nick replaces the intent's
		// nick in the title.
		oppositeUser = UserInfoManager.getInstance().getUserInfo(oppositeUid, this, null);
		if (oppositeUser != null) {
			ToolbarUtils.setEllipsizedBackTitle(getToolbar(), this, oppositeUser.nick, backListener);
			adapter.setOtherHeadImg(oppositeUser.headImg);
		}
		
		// Bound to the main looper so events posted from the session-manager callbacks are handled
		// on the UI thread by handleMessage.
		handler = new Handler(Looper.getMainLooper(), this);
		scrollToBottomTask = new ScrollToBottomTask();
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_chat_group1, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_chat_group1:
			openUserSpace(oppositeUid);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
	private void openUserSpace(int uid) {
		Intent intent = new Intent(this, UserSpaceActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("finish_activity", true);
		ActivityNavigator.startActivitySafely(this, intent);
	}
	
	/**
	 * Appends at the tail and notifies only that one insertion, then decides whether to follow it
	 * to the bottom.
	 */
	private void appendMessage(IMMessage item) {
		messages.add(item);
		adapter.notifyItemInserted(messages.size() - 1);
		scrollOnNewMessage(item.isSent());
	}

	/**
	 * Measures whether the viewport reaches the last item: child count plus first visible position
	 * is compared with total minus one. Example: 8 children, first visible 10 and 30 items give 18
	 * < 29. A sent message is then scrolled to after a 300 ms delay, and a received one leaves the
	 * view where it is. With first visible 21 the sum is 29, so either kind jumps to the end at
	 * once. Nothing scrolls while the user is scrolling.
	 */
	public void scrollOnNewMessage(boolean sent) {
		// 判断当前是否停留在倒数第二条消息的位置
		firstVisiblePosition = layoutManager.getChildCount();
		totalItemCount = layoutManager.getItemCount();
		visibleItemCount = layoutManager.findFirstVisibleItemPosition();
		if (sent && firstVisiblePosition + visibleItemCount < totalItemCount - 1 && !isScrolling) {
			// 延迟执行
			handler.postDelayed(scrollToBottomTask, 300);
		} else if(firstVisiblePosition + visibleItemCount >= totalItemCount - 1 && !isScrolling) {
			recyclerView.scrollToPosition(messages.size() - 1);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial touch-down inside the message list closes the emoji panel, keyboard and
		// gift panel. The event is always passed on, so list gestures still work.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			if (DensityUtils.isPointInView(refreshLayout, x, y)) {
				inputLayout.hideEmojiPanel();
				inputLayout.hideKeyboard();
				inputLayout.hideGiftPanel();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears this session's unread counter each time the screen leaves the foreground.
		SessionStore.getInstance(getApplicationContext())
			.updateUnreadCount(sessionId, 0);
	}

	@Override
	protected void onDestroy() {
		EventDispatcher.getInstance().unsubscribe(this);
		// The session-manager listeners are only added once the initial load event arrives, and
		// they are removed here together with the event subscription.
		ProtoInterface.getInstance().getSessionManager().removeMessageListener((IMMessageListener) this);
		ProtoInterface.getInstance().getSessionManager().removeSendListener((SendResultListener) this);
		actionDialog.dismiss();
		confirmDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onSent(boolean succ, long tag, int error_code) {
		// Reports a send result as event 6003 on the handler. The payload is this conversation's
		// uid, the response is status 3 on success or 6 otherwise, and the tag is matched against
		// message _id in onMessageStatusEvent.
		Event event = new Event(6003);
		event.payload = oppositeUid;
		event.response = (succ ? 3
				: 6);
		event.tag = tag;
		Message.obtain(handler, 0, event).sendToTarget();
	}
	
	@Override
	public void onStatus(int status) {
	}

	@Override
	public void onMessage(IMMessage msg) {
		// Filters to non-group messages from this conversation's uid while the activity is alive.
		// The conversation is marked read in the database before the message is handed to the UI
		// thread as event 6002.
		if(!isFinishing() && msg != null && msg.oppositeId == oppositeUid && !msg.isGroupChat()){
			IMMessageDb.getInstance(getApplicationContext()).markAsRead(oppositeUid);
			msg.setItemViewType();
			Event e = new Event(6002);
			e.payload = msg.oppositeId;
			e.response = msg;
			Message.obtain(handler, 0, e).sendToTarget();
		}
	}

	@Override
	public void onEvent(Event event) {
		// Ignores every event once finishing. Events 6004 and 6005 come from the EventDispatcher
		// subscription, and 6002 and 6003 come through the handler.
		if(!isFinishing()){
			switch (event.id) {
			case 6002: {
				onNewMessageEvent(event);
				break;
			}
			case 6003: {
				onMessageStatusEvent(event);
				break;
			}
			case 6004:
				onInitialMessagesEvent(event);
				break;
			case 6005:
				onOlderMessagesEvent(event);
				break;
			default:
				break;
			}
		}
	}
	
	private void onInitialMessagesEvent(Event event) {
		// A load result counts only when its payload uid matches this conversation. On a cache hit
		// it replaces the whole list, stores the new cursor, jumps to the newest item and enables
		// pulling for older pages. Live listeners are registered whether or not anything was
		// found.
		if ((Integer) event.payload == oppositeUid) {
			if (event.cacheHit) {
				@SuppressWarnings("unchecked")
				ArrayList<IMMessage> messages = (ArrayList<IMMessage>) event.response;
				lastCursor = (Long) event.tag;
				this.messages.clear();
				this.messages.addAll(messages);
				adapter.notifyDataSetChanged();
				recyclerView.scrollToPosition(messages.size() - 1);
				refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} 
			ProtoInterface.getInstance().getSessionManager().addMessageListener((IMMessageListener) this);
			ProtoInterface.getInstance().getSessionManager()
					.addSendListener((SendResultListener) this);
		}
	}

	/**
	 * 获取历史聊天记录回调
	 */
	private void onOlderMessagesEvent(Event event) {
		if ((Integer) event.payload == oppositeUid) {
			// The refresh spinner is stopped for both outcomes. A miss disables further pulls
			// because there is nothing older to load.
			refreshLayout.onRefreshComplete();
			if (event.cacheHit) {
				@SuppressWarnings("unchecked")
				ArrayList<IMMessage> messages = (ArrayList<IMMessage>) event.response;
				lastCursor = (Long) event.tag;
				this.messages.addAll(0, messages);
				adapter.notifyDataSetChanged();
				// Positions near where the user was before the prepend, using the batch size plus
				// the cached child count minus two. Example: a 20-message batch with 8 children on
				// screen scrolls to 19 + 6 = 25.
				recyclerView.scrollToPosition(messages.size() - 1 + (firstVisiblePosition - 2));
			} else {
				refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	private void onNewMessageEvent(Event event) {
		// 判断是否当前会话
		if ((Integer) event.payload == oppositeUid) {
			IMMessage message = (IMMessage) event.response;
			// A time header is inserted first when needed, so it sits directly above the message
			// it dates.
			addTimeStampIfNeeded(message.timestamp);
			appendMessage(message);
		}
	}
	
	private void addTimeStampIfNeeded(long timestamp) {
		final int size = messages.size();
		if (size > 0) {
			IMMessage lastMsg = this.messages.get(size - 1);
			// A new header is needed when the gap from the last list item is at least 10*60*1000 =
			// 600000. Example: last item 1,000,000 and new 1,700,000 give 700,000, so a header is
			// added; a gap of 599,999 adds none. An empty list always gets a header.
			if (timestamp - lastMsg.timestamp >= 10 * 60 * 1000) {
				IMMessage item = new IMMessage();
				item.mItemViewType = 6;
				item.body = DateFormatUtils.formatRecentLongDate(
						HSingApplication.getInstance(), timestamp);
				appendMessage(item);
			}
		} else {
			IMMessage item = new IMMessage();
			item.mItemViewType = 6;
			item.body = DateFormatUtils.formatRecentLongDate(
					HSingApplication.getInstance(), timestamp);
			appendMessage(item);
		}
	}

	/**
	 * Finds the first list item whose _id equals the event tag, stores the new status on it and
	 * redraws only that row. If no item matches, nothing changes.
	 */
	private void onMessageStatusEvent(Event event) {
		if ((Integer) event.payload == oppositeUid) {
			int status = (Integer) event.response;
			long desId = (Long) event.tag;
			int size = messages.size();
			for (int i = 0; i < size; i++) {
				IMMessage msg = messages.get(i);
				if (msg._id == desId) {
					msg.status = status;
					adapter.notifyItemChanged(i);
					break;
				}
			}
		}
	}

	@Override
	public void onSend(String msg) {
		sendText(msg);
	}
	
	private void sendText(String msg) {
		// Null or empty text is ignored. The current user's nick and the other user's nick, or ""
		// if the user is not loaded yet, travel with the message; type 35 is the same type the
		// resend path checks.
		if (!TextUtils.isEmpty(msg)) {
			String senderNick = UserInfoManager.getInstance().getCurrentUser().nick;
			
			JSONObject nullJo = new JSONObject();// request to be empty
			String oppName;
			if(oppositeUser != null)
				 oppName = oppositeUser.nick;
			else
				oppName = "";
			ProtoInterface.getInstance().getSessionManager()
			.sendText(0, 0, oppositeUid, 35, 
					msg, 0L, senderNick, oppName, nullJo);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.obj != null && (msg.obj instanceof Event)) {
			onEvent((Event) msg.obj);
		}
		// Returning false reports the message as not consumed; handling has already been done
		// through onEvent.
		return false;
	}

	@Override
	public void onEmojiClick() {
		// Delayed by 300 ms so the scroll runs after the emoji panel has changed the layout.
		handler.postDelayed(scrollToBottomTask, 300);
	}
	
	@Override
	public void onPortraitClick(boolean isSelf) {
		if (isSelf) {
			openUserSpace(HSingApplication.getInstance().getUid());
		} else {
			openUserSpace(oppositeUid);
		}
	}
	
	@Override
	public void onTextLongClick(View v, int position) {
		selectedPosition = position;
		actionDialog.show();
	}

	@Override
	public void onShareClick(View view, int position) {
		try {
			IMMessage message = messages.get(position);
			// The song id is read from the JSON in message.info under song.id. Missing keys do
			// nothing. Bad JSON or a stale position is only logged.
			JSONObject jo = new JSONObject(message.info);
			if (jo.has("song")) {
				JSONObject joSong = jo.getJSONObject("song");
				if (joSong.has("id")) {
					int songId = joSong.getInt("id");
					Intent intent = new Intent(PrivateChatActivity.this, FriendsSongActivity.class);
					intent.putExtra("extra_song_id", songId);
					ActivityNavigator.startActivitySafely(PrivateChatActivity.this, intent);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onInviteClick(View v, int position) {
		
	}
	
	@Override
	public void onResendClick(View v, int position) {
		selectedMessagePosition = position;
		confirmDialog.show();
	}
	
	@Override
	public void onClanShareClick(View view, int position) {
		Clan clanBean = new Clan();
		IMMessage message = messages.get(position);
		try {
			// Clan fields are copied from info.clan when present. An absent or empty clan_url
			// falls back to ApiUrls.familyHomePageUrl. The web page opens even when info has no
			// clan object; only a JSON parse error stops it.
			JSONObject jo = new JSONObject(message.info);
			if (jo.has("clan")) {
				JSONObject joSong = jo.getJSONObject("clan");
				if (joSong.has("clan_name")) {
					clanBean.setFamilyname(joSong.getString("clan_name"));
				}
				if (joSong.has("clan_desc")) {
					clanBean.setDescription(joSong.getString("clan_desc"));
				}
				if (joSong.has("clan_img")) {
					clanBean.setAvatar(joSong.getString("clan_img"));
				}
				if (joSong.has("clan_id")) {
					clanBean.setFid(joSong.getInt("clan_id"));
				}
				clanBean.mUrl = joSong.optString("clan_url");
				if (clanBean.mUrl == null || clanBean.mUrl.isEmpty()) {
					clanBean.mUrl = ApiUrls.familyHomePageUrl;
				}
			}
			
			Intent fbIntent = new Intent(PrivateChatActivity.this, ActivityWebActivity.class);
			fbIntent.putExtra("base_webview_url", clanBean.mUrl);
			int uid = HSingApplication.getInstance().getUid();
			fbIntent.putExtra("extra_uid", uid);
			fbIntent.putExtra("extra_fid", clanBean.getFid());
			fbIntent.putExtra("extra_object", clanBean);
			startActivity(fbIntent);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initDialogs() {
		List<ListDialogs.ListItem> listItems = new ArrayList<ListDialogs.ListItem>();
		// Item order defines the positions handled in onItemClick: 0 copy, 1 delete one, 2 delete
		// all. Reordering these items changes what each tap does.
		listItems.add(new ListDialogs.ListItem(getString(R.string.copy), false, 0));
		listItems.add(new ListDialogs.ListItem(getString(R.string.delete), false, 0));
		listItems.add(new ListDialogs.ListItem(getString(R.string.delete_all), false, 1));
		actionDialog = ListDialogs.createListDialog(this, listItems, this);

		confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle(getString(R.string.tip_hsing));
		confirmDialog.setMessage(R.string.cfm_resend_msg);
		// Both buttons report to this activity's onClick, which acts only on the OK button id.
		confirmDialog.setPositiveButton(getString(R.string.yes), this);
		confirmDialog.setNegativeButton(getString(R.string.no), this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(actionDialog != null)
			actionDialog.dismiss();
		Context context = HSingApplication.getInstance();
		try {
			// A selected position that no longer exists, for example after the list was cleared,
			// throws IndexOutOfBoundsException and is only logged.
			IMMessage msg = messages.get(selectedPosition);
			switch (position) {
			case 0: {
				// 复制
				ClipboardManager clip = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(msg.body);
				Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1: {
				// Deletes from the database first, refreshes the session summary, and then removes
				// the first in-memory item with the same _id.
				IMMessageDb.getInstance(context).deleteById(msg._id);
				SessionStore.getInstance(context).refreshChatSession(msg.oppositeId);
				final int size = messages.size();
				for (int i = 0; i < size; i++) {
					if (messages.get(i)._id == msg._id) {
						messages.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
			case 2: {
				IMMessageDb.getInstance(context).deleteByOpposite(
						msg.oppositeId);
				SessionStore.getInstance(context).refreshChatSession(msg.oppositeId);
				messages.clear();
				adapter.notifyDataSetChanged();
				break;
			}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	private class ScrollToBottomTask implements Runnable {

		@Override
		public void run() {
			// Guards the empty list, where messages.size() - 1 would be -1.
			if (messages.size() > 0) {
				// 滑到最后一个条目
				recyclerView.scrollToPosition(messages.size() - 1);
			}
		}
		
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case R.id.rc_dialog_bottom_ok:
			// 重新发送
			HSingApplication context = HSingApplication.getInstance();
			try {
				// Removes the failed message, and also the entry just above it when that entry's
				// type is 0. A type-35 message is then sent again as new text; other types are
				// only removed.
				IMMessage msg = messages.get(selectedMessagePosition);
				
				IMMessageManager mm = new IMMessageManager(context);
				mm.getUnreadCount(msg._id);
				messages.remove(selectedMessagePosition);
				int lastPosition = selectedMessagePosition - 1;
				if (messages.get(lastPosition).type == 0) {
					// 删除前面的时间戳
					messages.remove(lastPosition);
				}
				adapter.notifyDataSetChanged();
				if (msg.type == 35) {
					sendText(msg.body);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	private class ScrollListener extends RecyclerView.OnScrollListener {
		
		@Override
		public void onScrollStateChanged(RecyclerView view, int newState) {
			super.onScrollStateChanged(view, newState);
			// Every non-idle state, dragging or settling, counts as scrolling.
			switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:// 空闲状态
				isScrolling = false;
				break;
			default:
				isScrolling = true;
				break;
			}
		}

		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			super.onScrolled(view, dx, dy);
			firstVisiblePosition = layoutManager.getChildCount();
			totalItemCount = layoutManager.getItemCount();
			visibleItemCount = layoutManager.findFirstVisibleItemPosition();
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
		// Requests the page before lastCursor; the result comes back as event 6005 and is handled
		// in onOlderMessagesEvent.
		IMMessageManager.submitTask(6005,
				oppositeUid, lastCursor, true);
	}

	@Override
	public void onUserInfo(boolean success, UserInfo user, Object tag) {
		// Results for any other uid, or failed lookups, are ignored. A match refreshes the title
		// and the other user's avatar in the adapter.
		if (success && user != null && user.uid == oppositeUid) {
			oppositeUser = user;
			ToolbarUtils.setEllipsizedBackTitle(getToolbar(), this, oppositeUser.nick, backListener);
			adapter.setOtherHeadImg(oppositeUser.headImg);
		}
	}

}
