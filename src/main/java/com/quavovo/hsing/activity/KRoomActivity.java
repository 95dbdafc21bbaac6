/*
 * Runs one karaoke room screen: it joins the room through the native room and queue bindings, then
 * turns their callbacks into what the user sees. Native listener callbacks mostly post numbered
 * messages to handler2, and handleMessage applies them on the main thread. The shared state is the
 * current head of the song queue (currentMic), the songs this user picked for their queued items
 * (songMap), the room info, and the reply target. Setup must run in order: fields and handler
 * first, then the presenter and layouts, then the password check that starts the join. When the
 * head of the queue is this user's own item, the screen records over the local accompaniment file;
 * when it is someone else's, it follows that singer's playback time.
 */
package com.quavovo.hsing.activity;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.ProtoInterface;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.playback.AudioRecorder;
import com.dalravik.playback.StopListener;
import com.dalravik.stream.NetAudioPlayer;
import com.dalravik.stream.RecordSession;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.KRoomMsgAdapter;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KMicListener;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.event.KRoomListener;
import com.quavovo.hsing.presenter.RoomManagerDialog;
import com.quavovo.hsing.listener.OnUserIntListener;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.KtvRoomManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.EmojiEditText;
import com.quavovo.hsing.views.InterceptRelativeLayout;
import com.quavovo.hsing.views.KRoomAudienceLayout;
import com.quavovo.hsing.views.KRoomDrawerLayout;
import com.quavovo.hsing.views.KRoomLoadingLayout;
import com.quavovo.hsing.views.KRoomTopLayout;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.kroomcard.KRoomCardPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KRoomActivity extends BasicActivity implements Handler.Callback, View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener, Animation.AnimationListener, StopListener, AudioRecorder.OnEndListener, NetAudioPlayer.TimeListener,
		EventDispatcher.EventListener, KMicListener, KRoomListener, OnUserIntListener, RoomManagerDialog.PresenterCallback,
		HSingService.ServiceCallback, ChatInputLayout.ChatCallback, InterceptRelativeLayout.InterceptWatcher, KRoomCardPopup.OnRefreshListener {

	/**
	 * Recorder for this user's own turn; it is created in onItemMoved and stopped and nulled by
	 * stopRecording, onItemReport, message 110 and onDestroy.
	 */
	private RecordSession audioRecorder;
	/**
	 * Source of playback timestamps while someone else holds the head of the queue;
	 * refreshCurrentMic starts it with this activity as listener, so onTimeStamp receives its
	 * ticks, and stops it when the user's own item comes up.
	 */
	private NetAudioPlayer micTimer;
	/**
	 * Last head-of-queue item seen by refreshCurrentMic; a change is detected with equals, and
	 * connectRoom resets it to null before each join.
	 */
	private KMicItem currentMic;

	Handler handler2;
	private Animation userInAnim;
	private TranslateAnimation hideAnim;
	private TranslateAnimation showAnim;
	/**
	 * Start-or-give-up dialog shown by message 106 and rebuilt every second by message 107.
	 */
	ActionMenu giveUpDialog;
	/**
	 * Used only by loadSongDuration to read the accompaniment length; the previous player is
	 * released before each new one is created.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Whether the toolbar is visible; only the animation end callbacks set it, and the cover click
	 * reads it to pick hide or show.
	 */
	private boolean isTopShown;
	/**
	 * Set between onStart and onStop; onTimeStamp skips progress updates while this is false.
	 */
	private boolean isForeground;

	/**
	 * Role of the user most recently acted on from the user card. Message 5 reads it to choose the
	 * "cancelled" toast when a role falls back to 10, and opening room info resets it to 0.
	 */
	private int targetRole;
	/**
	 * Uid from the newer user info in the last onUserSwapped callback; message 5 compares it with
	 * myUid so toasts appear only for changes this user made.
	 */
	private int operatorUid;
	/**
	 * Password used for the last connect attempt; reconnectRoom reuses it, and a successful join
	 * saves it when it is not empty.
	 */
	String roomPassword;

	private int myUid;
	private Menu optionsMenu;

	KRoom room;
	private KRoomInfo roomInfo;
	private KRoomUserInfo myUserInfo;
	/**
	 * User that the next chat message is addressed to; setReplyTarget sets it and onIntercept
	 * clears it.
	 */
	private KRoomUserInfo replyUser;
	/**
	 * Messages shown in the chat list, kept so that the last entry is always a spacer item of
	 * subType 4 (see appendMsg).
	 */
	ArrayList msgList;
	private KRoomMsgAdapter msgAdapter;
	/**
	 * Song picked in the song list (event 9210) that is waiting for its queue item; onItemAdded
	 * links it to the new item's id.
	 */
	private Song pendingSong;
	/**
	 * Maps this user's queue item id to the chosen song, in insertion order. onItemAdded fills it,
	 * refreshCurrentMic reads it to offer the start dialog, and onItemMoved, onItemReport consume
	 * or drop entries.
	 */
	private Map<Integer, Song> songMap;
	private ChorusTabDialogFragment songListFragment;

	private RoomManagerDialog presenter;

	private InterceptRelativeLayout mainLayout;
	private KRoomLoadingLayout loadingLayout;
	private KRoomTopLayout topLayout;
	private KRoomDrawerLayout drawerLayout;
	private KRoomAudienceLayout audienceLayout;
	KRoomCardPopup userCardPopup;
	private TextView onlineNumTv;
	private TextView enterRoomTv;
	private ChatInputLayout chatInputLayout;
	private EmojiEditText inputEditText;
	private ImageView orderMicIcon;
	private ListView msgListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters: room must be read before updateTitle uses its name, initFields must
		// create handler2 before initPresenter posts message 11, and checkRoomPassword needs the
		// presenter and loading layout that initPresenter creates.
		super.onCreate(savedInstanceState);
		// Broadcasts the pause action so that music playing in the media service stops before the
		// room's audio starts.
		sendBroadcast(new Intent(MediaService.MusicReceiver.ACTION_PAUSE));
		AppLog.startTimer("onCreate");
		// Keeps the screen on for as long as this window is shown.
		getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		setTitleEnabled(true);

		AppLog.startTimer("setContentView");
		setContentView(R.layout.activity_kroom);
		AppLog.stopTimer("setContentView");
		room = (KRoom) getIntent().getSerializableExtra("extra_kroom_info");

		getToolbar().setBackgroundColor(0x66000000);
		updateTitle(false, "");

		// From here on the room, queue and event dispatchers and the app service deliver callbacks
		// to this activity; onDestroy removes all four registrations.
		KRoomEventDispatcher.getInstance().addListener(this);
		KMicEventDispatcher.getInstance().addListener(this);
		// Only events 9209 (reply to a user) and 9210 (song picked for the queue) are delivered to
		// onEvent.
		EventDispatcher.getInstance().subscribe(this, 9209, 9210);
		HSingApplication.getInstance().getHSingService().addServiceCallback(this);

		initFields();
		initPresenter();
		checkRoomPassword();
		AppLog.stopTimer("onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (micTimer != null) {
			micTimer.stop();
			micTimer = null;
		}

		// Leaves the song queue and the room first, then sends the room report content taken from
		// the native layer.
		KMicJNI.leaveQueue();
		KRoomJNI.leaveRoom();
		String content = KRoomJNI.getReportContent();
		KtvRoomManager.getInstance().reportRoom(content);

		KRoomEventDispatcher.getInstance().removeListener(this);
		KMicEventDispatcher.getInstance().removeListener(this);
		EventDispatcher.getInstance().unsubscribe(this);
		HSingApplication.getInstance().getHSingService().removeServiceCallback(this);

		if (mainLayout != null) {
			mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		LoadingDialog2.dismiss();
		if (giveUpDialog != null) {
			giveUpDialog.dismiss();
			giveUpDialog = null;
		}

		if (audioRecorder != null) {
			audioRecorder.stop(true);
			audioRecorder = null;
		}

		if (micTimer != null) {
			micTimer.stop();
			micTimer = null;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// After the pending messages are removed and handler2 is nulled, the native callbacks that
		// check handler2 for null post nothing more.
		if (handler2 != null) {
			handler2.removeCallbacksAndMessages(null);
			handler2 = null;
		}

		if (topLayout != null) {
			topLayout.release();
			topLayout = null;
		}

		if (chatInputLayout != null) {
			chatInputLayout.refreshPanel();
			chatInputLayout = null;
		}

		if (userCardPopup != null) {
			userCardPopup.dismiss();
			userCardPopup.unregister();
			userCardPopup = null;
		}

		if (presenter != null) {
			presenter.release();
			presenter = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isForeground = true;
		// Lyrics run only while the head of the queue is this user's own item.
		if (currentMic != null && currentMic.isMyMic() && topLayout != null) {
			topLayout.startLyric();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isForeground = false;
		if (currentMic != null && currentMic.isMyMic() && topLayout != null) {
			topLayout.stopLyric();
		}
	}

	/**
	 * With flag true the toolbar shows the song name as its title; otherwise it shows a two-line
	 * title with the room name and the formatted room number.
	 */
	private void updateTitle(boolean flag, String songName) {
		if (flag) {
			ToolbarUtils.setTitleWithBackIconAndStyle(getToolbar(), this, songName,
					getResources().getDrawable(R.drawable.selector_ab_back_btn),
					backListener, R.style.WhiteTitleStyle);
		} else {
			View view = ToolbarUtils.createTwoLineTitleView(getToolbar(), room.getRname(),
					String.format(getString(R.string.kroom_number), room.getRid()));
			ToolbarUtils.setCustomTitleView(getToolbar(), this, view,
					getResources().getDrawable(R.drawable.selector_ab_back_btn),
					backListener);
		}
	}

	/**
	 * Message 11 is queued rather than handled at once, so the drawer and the card popup are built
	 * on a later pass of the main loop, after onCreate has returned.
	 */
	private void initPresenter() {
		presenter = new RoomManagerDialog(this, this);
		initMainLayout();
		initLoadingLayout();
		handler2.sendEmptyMessage(11);
	}

	private void initMainLayout() {
		mainLayout = (InterceptRelativeLayout) findViewById(R.id.main_layout);
		// Each layout pass calls onGlobalLayout, which detects the soft keyboard; onDestroy
		// removes this listener.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	private void initLoadingLayout() {
		loadingLayout = (KRoomLoadingLayout) findViewById(R.id.loading_tatol_rlayout);
		// The loading layout and the drawer both get the same presenter, so dialogs from either go
		// through one RoomManagerDialog.
		loadingLayout.setPresenter(presenter);
		loadingLayout.setOnClickListener(this);
	}

	/**
	 * Both message 11 and join success (message 1) call this, and the null check means the stub is
	 * inflated only once. The top, audience, message list and chat input views are looked up only
	 * after it has been inflated.
	 */
	private void initDrawerLayout() {
		if (drawerLayout == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub);
			drawerLayout = (KRoomDrawerLayout) viewStub.inflate();
			drawerLayout.setPresenter(presenter);

			initTopLayout();
			initAudienceLayout();
			initMsgList();
			initChatInput();
		}
	}

	private void initTopLayout() {
		topLayout = (KRoomTopLayout) findViewById(R.id.kroom_cover_rlayout);
		topLayout.setOnClickListener(this);
		topLayout.setPresenter(presenter);
	}

	private void initAudienceLayout() {
		audienceLayout = (KRoomAudienceLayout) findViewById(R.id.kroom_audience_pplayput);
		audienceLayout.setPresenter(presenter);
	}

	private void initMsgList() {
		onlineNumTv = (TextView) findViewById(R.id.kroom_online_num_tv);
		// Starts the online count at 0; message 6 replaces it with the size of each user list.
		String numStr = String.format(HSingApplication.getInstance()
				.getString(R.string.kroom_online_num_d), 0);
		onlineNumTv.setText(numStr);

		enterRoomTv = (TextView) findViewById(R.id.kroom_enter_room_tv);
		orderMicIcon = (ImageView) findViewById(R.id.order_mic_iv);
		orderMicIcon.setOnClickListener(this);
		msgListView = (ListView) findViewById(R.id.listview);
		// msgAdapter already exists because initFields runs before the drawer is built.
		msgListView.setAdapter(msgAdapter);
		msgListView.setOnItemClickListener(new KRoomMsgItemClickListener(this));
	}

	private void initChatInput() {
		inputEditText = (EmojiEditText) findViewById(R.id.edit_item_input);
		inputEditText.setHint(R.string.kroom_input_method_hint);
		inputEditText.setHintTextColor(HSingApplication.getInstance().getResources().getColor(R.color.gray));
		// Keeps the keyboard hidden when the room opens; setReplyTarget brings it up later on
		// demand.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);

		chatInputLayout = (ChatInputLayout) findViewById(R.id.chat_bottombar);
		chatInputLayout.setChatCallback(this);
		// Chat input is capped at 140; the chat layout is also registered as the view the main
		// layout watches, and this activity as the watcher whose onIntercept clears the reply
		// target and closes input.
		chatInputLayout.setMaxWords(140);
		chatInputLayout.setActionType(101);
		mainLayout.setWatchView(chatInputLayout);
		mainLayout.setWatcher(this);
	}

	private void initFields() {
		myUid = HSingApplication.getInstance().getUid();
		handler2 = new Handler(this);
		// The song list dialog is created once and reused; onClick shows it only when it is not
		// already added.
		songListFragment = new ChorusTabDialogFragment();

		msgList = new ArrayList();
		msgAdapter = new KRoomMsgAdapter(this, msgList);

		userInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.kroom_user_in);
		userInAnim.setAnimationListener(this);

		// hideAnim moves the target up by its own full height (Y from 0 to -1 of self) over 300
		// ms, and showAnim moves it from -1 back to 0. Both report to this activity, which sets
		// the toolbar visibility and isTopShown when each ends.
		hideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		hideAnim.setDuration(300);
		hideAnim.setAnimationListener(this);
		showAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		showAnim.setDuration(300);
		showAnim.setAnimationListener(this);
		songMap = new LinkedHashMap<>();
	}

	private void initPopup() {
		// The popup reports button taps through onUserInt and asks to be shown through onRefresh.
		userCardPopup = new KRoomCardPopup(this, 2);
		userCardPopup.setAnimationStyle(R.style.popWindow_animation);
		userCardPopup.setOnRefreshListener(this);
		userCardPopup.setListener(this);
	}

	/**
	 * Adds the room bulletin as a subType 2 message, only when the chat is empty and the bulletin
	 * text is not empty.
	 */
	private void showBulletinIfEmpty() {
		if (msgList != null && msgList.size() == 0) {
			String bulltin = roomInfo.getBulletin();
			if (!TextUtils.isEmpty(bulltin)) {
				MsgItem msgItem = new MsgItem(null, null, bulltin, 2);
				appendMsg(msgItem);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_kroom, optionsMenu);
		// The menu group stays hidden until room info exists; message 1 makes it visible after the
		// join.
		if (roomInfo == null) {
			optionsMenu.setGroupVisible(0, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_kroom_info:
				if (roomInfo != null) {
					// Resets targetRole so a later role change does not reuse the role of a user
					// acted on earlier; request code 3 is matched in onActivityResult.
					targetRole = 0;
					Intent intent = new Intent(this, KRoomInfoActivity.class);
					intent.putExtra("extra_kroom_info", roomInfo);
					startActivityForResult(intent, 3);
				}
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.kroom_cover_rlayout:
				// Cancels any pending auto-hide or auto-show before the toolbar is toggled by
				// hand.
				if (handler2.hasMessages(104)) {
					handler2.removeMessages(104);
				}

				KMicItem mic = KMicJNI.getFirstMicItem();
				// The tap toggles the toolbar only when the head of the queue is not this user's
				// item; when showing it, an auto-hide is scheduled 3 seconds later through message
				// 104.
				if (mic == null || !mic.isMyMic()) {
					if (isTopShown) {
						getToolbar().startAnimation(hideAnim);
					} else {
						getToolbar().startAnimation(showAnim);
						handler2.sendEmptyMessageDelayed(104, 3000);
					}
				}
				break;
			case R.id.order_mic_iv:
				if (!songListFragment.isAdded()) {
					songListFragment.show(getSupportFragmentManager(), "KRoomSongListFragment");
				}
				break;
		}
	}

	@Override
	public void onUserInt(int id, KRoomUserInfo userInfo) {
		switch (id) {
			case R.id.kroom_card_comment_tv:
				setReplyTarget(userInfo);
				break;
			case R.id.kroom_card_manager_tv:
				// targetRole records the role before the change so that message 5 can word the
				// toast once the new role arrives.
				targetRole = userInfo.getRole();
				presenter.showManager(this, userInfo);
				break;
			case R.id.kroom_card_mute_tv:
				targetRole = userInfo.getRole();
				// The mute button toggles a user between roles 10 and 2000 (only when online);
				// roles 300, 400 and 500 are refused with a toast, and any other role does
				// nothing.
				switch (userInfo.getRole()) {
					case 10:
						if (NetworkUtils.isNetworkConnected()) {
							KRoomJNI.setRole(userInfo.getUid(), 2000);
						} else {
							ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
						}
						break;
					case 300:
						ToastUtils.show(HSingApplication.getInstance(), R.string.cant_mute_vip);
						break;
					case 400:
						ToastUtils.show(HSingApplication.getInstance(), R.string.cant_mute_manager);
						break;
					case 500:
						ToastUtils.show(HSingApplication.getInstance(), R.string.cant_mute_owner);
						break;
					case 2000:
						if (NetworkUtils.isNetworkConnected()) {
							KRoomJNI.setRole(userInfo.getUid(), 10);
						} else {
							ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
						}
						break;
				}
				break;
		}
	}

	@Override
	public void onSend(String text) {
		// The user's room entry is fetched again on every send; with no entry nothing is sent, and
		// role 2000 is refused before the text is checked.
		myUserInfo = KRoomJNI.getRoomUser(HSingApplication.getInstance().getUid());
		if (myUserInfo == null) {
			return;
		}
		if (myUserInfo.getRole() == 2000) {
			ToastUtils.show(HSingApplication.getInstance(), R.string.you_ban_to_post);
			return;
		}
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (NetworkUtils.isNetworkConnected()) {
			// collapse repeated line breaks
			text = text.replaceAll("\r\n{2,}", "\r\n").replaceAll("\r{2,}", "\r").replaceAll("\n{2,}", "\n").trim();
			// With a reply target the text goes to that user's uid, otherwise to uid 0. In both
			// cases it is also added to the local list as a type-0 message with the sender looked
			// up again. For example, "hi\n\n\nyou" is sent as "hi\nyou".
			if (replyUser != null) {
				KRoomJNI.sendText(replyUser.getUid(), text);
				KRoomUserInfo senderInfo = KRoomJNI.getRoomUser(HSingApplication.getInstance().getUid());
				MsgItem msgItem = new MsgItem(senderInfo, replyUser, text, 0);
				appendMsg(msgItem);
			} else {
				KRoomJNI.sendText(0, text);
				KRoomUserInfo senderInfo = KRoomJNI.getRoomUser(HSingApplication.getInstance().getUid());
				MsgItem msgItem = new MsgItem(senderInfo, null, text, 0);
				appendMsg(msgItem);
			}
			// After sending, this clears the reply target, resets the hint and closes the emoji
			// panel or keyboard.
			onIntercept();
		} else {
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		}
	}

	@Override
	public void onEmojiClick() {
	}

	@Override
	public boolean onIntercept() {
		// Always clears the reply target first. It then returns true when the chat input consumed
		// the back action or hid the keyboard, and false when there was nothing to close.
		replyUser = null;
		inputEditText.setHint(R.string.kroom_input_method_hint);
		if (chatInputLayout != null) {
			if (chatInputLayout.handleBackPress()) {
				return true;
			}
			if (chatInputLayout.hideKeyboard()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the emoji panel, then the user drawer, and only then asks the
		// presenter to confirm leaving the room.
		if (chatInputLayout.emojiLayout.getVisibility() == View.VISIBLE) {
			chatInputLayout.emojiLayout.setVisibility(View.GONE);
			return;
		}
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			hideUserDrawer();
			return;
		}
		presenter.confirmLeave();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3 is the room info screen; a user it returns in "user_info" becomes the reply
		// target.
		if (requestCode == 3 && data != null) {
			KRoomUserInfo userInfo = (KRoomUserInfo) data.getSerializableExtra("user_info");
			if (userInfo != null) {
				setReplyTarget(userInfo);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onEvent(EventDispatcher.Event event) {
		switch (event.id) {
			case 9209:
				KRoomUserInfo userInfo = (KRoomUserInfo) event.response;
				if (userInfo != null) {
					setReplyTarget(userInfo);
				}
				break;
			case 9210:
				// The picked song is kept in pendingSong until onItemAdded links it to a queue id.
				// Its duration is read from the local accompaniment first, so the queue receives
				// it in seconds: for example 215000 ms gives 215.
				pendingSong = (Song) event.response;
				if (pendingSong != null) {
					songListFragment.dismiss();
					loadSongDuration();
					KMicJNI.joinQueue(pendingSong.getMusicId(), (int) pendingSong.SongTime / 1000,
							pendingSong.getSongName(), pendingSong.getLyricUrl());
				}
				break;
		}
	}

	@Override
	public void onLinkChanged(boolean toDisconnect) {
		// A change in the link ends this user's turn the same way a normal stop does: recording
		// stops and the user's own queue item is removed.
		onStopped(true);
	}

	@Override
	public void onGlobalLayout() {
		if (mainLayout == null || mainLayout.getHeight() == 0) {
			return;
		}
		// soft keyboard is considered hidden when it takes less than a third of the screen
		int keyheight = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
		// The keyboard counts as open when the root view is taller than the main layout by a third
		// of the screen or more. For example, on a 1920 px screen the limit is 640, so a gap of
		// 800 hides the order icon. A smaller gap brings the icon back after 200 ms (message 108)
		// and scrolls to the last real message.
		if (keyheight < DensityUtils.getScreenHeight() / 3) {
			if (orderMicIcon != null && orderMicIcon.getVisibility() != View.VISIBLE) {
				if (handler2 != null) {
					handler2.sendEmptyMessageDelayed(108, 200);
				}
				if (msgListView != null) {
					msgListView.smoothScrollToPositionFromTop(msgListView.getCount() - 2, 0, 0);
				}
			}
		} else if (orderMicIcon != null) {
			orderMicIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after finish has begun are ignored, so none of the views below are
		// touched while the screen is closing.
		if (isFinishing()) {
			return false;
		}
		switch (msg.what) {
			case 1:
				// Message 1 follows a successful join: it builds the drawer if needed, shows the
				// menu, retitles with the joined room's name, hides the loading view and shows the
				// bulletin.
				LoadingDialog2.dismiss();
				initDrawerLayout();
				if (optionsMenu != null) {
					optionsMenu.setGroupVisible(0, true);
				}
				View titleView = ToolbarUtils.createTwoLineTitleView(getToolbar(), roomInfo.getName(),
						String.format(getString(R.string.kroom_number), room.getRid()));
				ToolbarUtils.setCustomTitleView(getToolbar(), this, titleView,
						getResources().getDrawable(R.drawable.selector_ab_back_btn),
						backListener);
				if (loadingLayout != null) {
					loadingLayout.hideLoading(true);
				}
				showBulletinIfEmpty();
				break;
			case 2:
				LoadingDialog2.dismiss();
				// Join failure: code 4 reopens the password dialog, and the toast tells apart
				// having no saved password from having a saved one that no longer matches; code
				// 788 shows the room-full error. Other codes only dismiss the loading dialog.
				switch (msg.arg1) {
					case 4:
						String kroomPassword = AppPrefs.getInstance().getKroomPassword(room.getRid());
						if (kroomPassword.isEmpty()) {
							ToastUtils.show(HSingApplication.getInstance(),
									R.string.kroom_pwd_err_input_again);
						} else {
							ToastUtils.show(this, R.string.password_has_change);
						}
						presenter.showPasswordDialog();
						break;
					case 788:
						presenter.showError(getString(R.string.kroom_is_full));
						break;
				}
				break;
			case 3:
				KRoomUserInfo userInfo = (KRoomUserInfo) msg.obj;
				enterRoomTv.startAnimation(userInAnim);
				enterRoomTv.setText(String.format(getString(R.string.who_enter_room_s), userInfo.getNick()));
				break;
			case 4:
				appendMsg((MsgItem) msg.obj);
				break;
			case 6:
				// Message 6 carries the full user list; its size becomes the online count, and the
				// same list feeds the audience row and the drawer.
				List<KRoomUserInfo> list = (List<KRoomUserInfo>) msg.obj;
				String onlineNum = String.format(HSingApplication.getInstance().getString(R.string.kroom_online_num_d), list.size());
				onlineNumTv.setText(onlineNum);
				if (audienceLayout != null) {
					audienceLayout.setAudiences(list);
				}
				if (drawerLayout != null) {
					drawerLayout.setUsers(list);
				}
				break;
			case 5:
				KRoomUserInfo changeUser = (KRoomUserInfo) msg.obj;
				int role = changeUser.getRole();
				// Any role other than 10 is announced in the chat with its role name.
				// Role-specific toasts appear only when this user has role 500, or has role 400
				// and made the change. Promotions to 400 or 300 also send the changed user a
				// direct text of type 35 naming the room.
				if (role != 10) {
					MsgItem msgItem = new MsgItem(null, changeUser, changeUser.getRoleName(), 1);
					appendMsg(msgItem);

					if (myUserInfo.getRole() == 500) {
						JSONObject keyValues = new JSONObject();
						if (role == 400) {
							ToastUtils.show(this, R.string.set_to_manager_success);
							String content = String.format(HSingApplication.getInstance().getResources().getString(R.string.kroom_im_set_admin_s), room.getRname());
							ProtoInterface.getInstance().getSessionManager().sendText(0, 0, changeUser.getUid(), 35, content, 0L, myUserInfo.getNick(), changeUser.getName(), keyValues);
						} else if (role == 300) {
							ToastUtils.show(this, R.string.set_to_vip_success);
							String content = String.format(HSingApplication.getInstance().getResources().getString(R.string.kroom_im_set_vip_s), room.getRname());
							ProtoInterface.getInstance().getSessionManager().sendText(0, 0, changeUser.getUid(), 35, content, 0L, myUserInfo.getNick(), changeUser.getName(), keyValues);
						} else if (role == 2000 && operatorUid == myUid) {
							ToastUtils.show(this, R.string.ban_to_post_success);
							userCardPopup.showCancelBanText();
							userCardPopup.showUser(changeUser);
						}
					} else if (myUserInfo.getRole() == 400 &&
							operatorUid == myUid) {
						ToastUtils.show(this, R.string.ban_to_post_success);
						userCardPopup.showCancelBanText();
						userCardPopup.showUser(changeUser);
					}
				}

				// When a role returns to 10 and this user made the change, the toast depends on
				// the role recorded in targetRole: leaving 400 or 300, or leaving 2000, where the
				// card also switches back to its ban action.
				if (role == 10 && operatorUid == myUid) {
					if (targetRole == 400) {
						ToastUtils.show(this, R.string.has_cancel_manager);
					} else if (targetRole == 300) {
						ToastUtils.show(this, R.string.has_cancel_vip);
					} else if (targetRole == 2000) {
						ToastUtils.show(this, R.string.has_cancel_mute);
						userCardPopup.showUser(changeUser);
						userCardPopup.showBanText();
					}
				}
				break;
			case 7:
				View titleView2 = ToolbarUtils.createTwoLineTitleView(getToolbar(), roomInfo.getName(),
						String.format(getString(R.string.kroom_number), room.getRid()));
				ToolbarUtils.setCustomTitleView(getToolbar(), this, titleView2,
						getResources().getDrawable(R.drawable.selector_ab_back_btn),
						backListener);
				break;
			case 8:
				KMicItem item = (KMicItem) msg.obj;
				KRoomUserInfo userInfo2 = KRoomJNI.getRoomUser(item.getUid());
				if (userInfo2 == null) {
					return true;
				}
				// The join toast appears only for this user's own new item while the head of the
				// queue is not theirs; each new item is added to the chat as a subType 3 message
				// with its song name.
				if (item.getUid() == myUid && !KMicJNI.getFirstMicItem().isMyMic()) {
					ToastUtils.show(HSingApplication.getInstance(), R.string.join_mic_success);
				}
				MsgItem msgItem2 = new MsgItem(userInfo2, null, item.getSongName(), 3);
				appendMsg(msgItem2);
				break;
			case 101:
				updateMicState((KMicItem) msg.obj);
				break;
			case 9:
				if (topLayout != null) {
					topLayout.showSongTip(true, (String) msg.obj);
				}
				break;
			// Message 104 hides the toolbar unless the head of the queue is this user's own item,
			// in which case it shows it.
			case 104:
				KMicItem currentItem = KMicJNI.getFirstMicItem();
				if (currentItem == null || !currentItem.isMyMic()) {
					getToolbar().startAnimation(hideAnim);
				} else {
					getToolbar().startAnimation(showAnim);
				}
				break;
			case 11:
				initDrawerLayout();
				initPopup();
				break;
			// Message 10 comes from a kick: it shows the reason, then ends any turn of this user.
			case 10:
				if (presenter != null) {
					presenter.showError((String) msg.obj);
				}
				onStopped(true);
				break;
			case 103:
				if (presenter != null) {
					presenter.showErrorTip(getString(R.string.record_error_kroom));
				}
				onStopped(true);
				break;
			case 108:
				if (orderMicIcon != null) {
					orderMicIcon.setVisibility(View.VISIBLE);
				}
				break;
			case 105:
				ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
				finish();
				break;
			// arg1 is the queue item id and arg2 the song length in seconds, as refreshCurrentMic
			// sends them.
			case 106:
				// ask whether to start singing; giving up happens automatically after a 10 second countdown
				int micItemId = msg.arg1;
				int duration = msg.arg2;
				String tips = String.format(getString(R.string.give_up_after_10), 10);
				Spannable colorText2 = new SpannableString(tips);
				colorText2.setSpan(new TextAppearanceSpan(this, R.style.OrangeText40px), 0, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				List<ListDialogs.ListItem> listItems = new ArrayList<>();
				listItems.add(new ListDialogs.ListItem(R.string.begin_sing, false, 0, 15.33f, null));
				listItems.add(new ListDialogs.ListItem(R.string.give_up_sing, false, 0, 15.33f, colorText2));
				giveUpDialog = ListDialogs.createListDialog(this, listItems, new KRoomPopupItemClickListener(this, micItemId, duration));
				giveUpDialog.setCanceledOnTouchOutside(false);
				giveUpDialog.setCancelable(false);
				giveUpDialog.show();

				// Starts the countdown: message 107 carries the seconds left in arg1 and the item
				// id in arg2, and each tick reposts itself one second later. For example, the
				// dialog shows 10, then 9 after one second, and so on down to 0 at ten seconds. At
				// eleven seconds the tick with arg1 0 removes the item and closes the dialog.
				handler2.removeMessages(107);
				handler2.sendMessageDelayed(Message.obtain(handler2, 107, 10, msg.arg1), 1000);
				break;
			case 107:
				int leftSecond = msg.arg1;
				if (leftSecond <= 0) {
					KMicJNI.removeItem(msg.arg2);
					handler2.removeMessages(107);
					if (giveUpDialog != null) {
						giveUpDialog.dismiss();
					}
					return true;
				}
				handler2.sendMessageDelayed(Message.obtain(handler2, 107, leftSecond - 1, msg.arg2), 1000);
				List<ListDialogs.ListItem> items = ListDialogs.getDialogItems(giveUpDialog);
				String str = String.format(getString(R.string.give_up_after_10), leftSecond - 1);
				Spannable spannable = new SpannableString(str);
				spannable.setSpan(new TextAppearanceSpan(this, R.style.OrangeText40px), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// Replaces the second dialog entry, the give-up option, with one that shows the
				// new count; the list is expected to hold the two entries built in message 106.
				items.remove(1);
				items.add(new ListDialogs.ListItem(R.string.give_up_sing, false, 0, 15.33f, spannable));
				ListDialogs.setDialogItems(items, giveUpDialog);
				break;
			case 110:
				if (presenter != null) {
					// Room error (110): with no room info the join never finished, so the dialog
					// offers going back; otherwise the wording depends on whether this user is
					// singing. Either way the recorder is stopped and the mic display is cleared.
					if (roomInfo == null) {
						presenter.showRetryDialog(getString(R.string.join_out_of_time), getString(R.string.back));
						return true;
					}
					if (currentMic != null && currentMic.isMyMic()) {
						presenter.showRetryDialog(getString(R.string.connect_failed_end_singing), getString(R.string.kroom_exit));
					} else {
						presenter.showRetryDialog(getString(R.string.connect_failed), getString(R.string.kroom_exit));
					}
				}
				if (audioRecorder != null) {
					audioRecorder.stop(true);
					audioRecorder = null;
				}
				updateMicState(null);
				break;
			// Message 109 comes from onItemMoved when this user's turn starts with no linked song
			// or no accompaniment file.
			case 109:
				if (presenter != null) {
					presenter.showErrorTip(getString(R.string.error_accompany_deleted));
				}
				break;
		}
		return true;
	}

	/**
	 * A null item clears the mic view and restores the room title; otherwise the title shows the
	 * song name only when the item is this user's.
	 */
	private void updateMicState(KMicItem item) {
		if (topLayout != null) {
			topLayout.showMic(item);
		}
		if (item != null) {
			updateTitle(item.isMyMic(), item.getSongName());
		} else {
			updateTitle(false, "");
		}
	}

	@Override
	public void showUserDrawer() {
		drawerLayout.openDrawer(Gravity.RIGHT);
	}

	@Override
	public void hideUserDrawer() {
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	@Override
	public void showUserCard(KRoomUserInfo userInfo) {
		// Offline, only a toast is shown; otherwise the user is bound to the card popup, which is
		// put on screen through onRefresh.
		if (!NetworkUtils.isNetworkConnected()) {
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		} else {
			userCardPopup.bindUserInfo(userInfo);
		}
	}

	@Override
	public void stopRecording() {
		if (audioRecorder != null) {
			audioRecorder.stop(true);
			audioRecorder = null;
		}
	}

	@Override
	public void joinRoom(String pwd) {
		if (NetworkUtils.isNetworkConnected()) {
			connectRoom(pwd);
		} else {
			// Offline joins wait 2 seconds, then message 105 shows a toast and closes the screen.
			handler2.sendEmptyMessageDelayed(105, 2000);
		}
	}

	@Override
	public void removeCurrentMic() {
		topLayout.removeCurrentMic();
	}

	@Override
	public void reconnectRoom() {
		// Any loading dialog still open is replaced with one showing that a reconnect is in
		// progress, and the last password is reused.
		LoadingDialog2.dismiss();
		LoadingDialog2.show(this, R.string.reconnecting, true);
		connectRoom(roomPassword);
	}

	@Override
	public void leaveOnError() {
		onStopped(true);
	}

	private void setReplyTarget(KRoomUserInfo userInfo) {
		// The reply target stays set until onIntercept clears it. The hint becomes "@nick ", the
		// caret moves to the end of the existing text, and the keyboard opens after a delay.
		replyUser = userInfo;
		userCardPopup.dismiss();
		String nickname = userInfo.getNick();
		inputEditText.setHint("@" + nickname + " ");
		int length = inputEditText.getText().toString().length();
		inputEditText.setSelection(length);
		KeyboardUtils.showKeyboardDelayed(inputEditText);
	}

	private void checkRoomPassword() {
		if (loadingLayout != null) {
			loadingLayout.showLoading();
		}
		boolean isManager = false;
		// Room roles 500, 300 and 400 skip the password; so do rooms of type 1 and users whose uid
		// appears in the room's no-password list.
		if (room.getRole() == 500 ||
				room.getRole() == 300 ||
				room.getRole() == 400) {
			isManager = true;
		}
		List<String> noNeedPwdList = room.getNoNeedPwdList();
		if (room.getType() == 1 || (noNeedPwdList != null && noNeedPwdList.contains(String.valueOf(myUid))) || isManager) {
			joinRoom(null);
			return;
		}
		// A password saved by an earlier successful join is tried first; without one the password
		// dialog is shown. A wrong saved password comes back as failure code 4 in message 2.
		String pwd = AppPrefs.getInstance().getKroomPassword(room.getRid());
		if (!pwd.isEmpty()) {
			joinRoom(pwd);
		} else {
			presenter.showPasswordDialog();
		}
	}

	private void connectRoom(String pwd) {
		// The head of the queue is forgotten before each join or reconnect, so the first queue
		// update afterwards always counts as a change in refreshCurrentMic.
		currentMic = null;
		roomPassword = pwd;
		UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
		String token = HSingApplication.getInstance().getToken();
		KRoomJoinRunnable runnable = new KRoomJoinRunnable(this, userInfo, token);
		// The join runs off the main thread on the short task executor; its result comes back
		// through the room listener callbacks.
		TaskExecutors.getInstance().executeShort(runnable);
	}

	/**
	 * Sets each profile value as a string property in the native room layer, then applies them all
	 * with setPropers.
	 */
	void syncUserProperties(UserInfo userInfo) {
		KRoomJNI.setProper("singerLv", String.valueOf(userInfo.singerLv));
		KRoomJNI.setProper("singerTitleLv", String.valueOf(userInfo.singerTitleLv));
		KRoomJNI.setProper("zone", String.valueOf(userInfo.zone));
		KRoomJNI.setProper("fansNum", String.valueOf(userInfo.fansNum));
		KRoomJNI.setProper("sign", String.valueOf(userInfo.sign));
		KRoomJNI.setProper("app", ApiUrls.appName);
		KRoomJNI.setPropers();
	}

	private boolean loadSongDuration() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// The accompaniment file path is the accompaniment folder plus song id plus ".hsing", the
		// same path onItemMoved records from. MediaPlayer.create returns null when the file cannot
		// be opened, and a duration of 0 is treated as unknown; in both cases SongTime keeps its
		// old value and false is returned.
		String accompany = ApiUrls.accompanyDir + pendingSong.getSongId() + ".hsing";
		Uri uri = Uri.parse(accompany);
		mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
		if (mediaPlayer != null) {
			int duration = mediaPlayer.getDuration();
			if (duration != 0) {
				pendingSong.SongTime = duration;
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs only when the head of the queue has changed. It switches between following other
	 * singers (micTimer) and this user's own turn, and posts message 101 to redraw the mic view.
	 * For this user's item it shows the toolbar now and offers the start dialog with the song
	 * length in seconds (215000 ms gives 215). For anyone else it hides the toolbar after 3
	 * seconds.
	 */
	private synchronized void refreshCurrentMic() {
		KMicItem mic = KMicJNI.getFirstMicItem();
		if (currentMic == null || !currentMic.equals(mic)) {
			currentMic = mic;
			if (mic == null || !mic.isMyMic()) {
				if (micTimer == null) {
					micTimer = new NetAudioPlayer();
					micTimer.start(this);
				}
			} else {
				if (micTimer != null) {
					micTimer.stop();
					micTimer = null;
				}
			}
			if (handler2 != null) {
				Message.obtain(handler2, 101, mic).sendToTarget();
			}
			if (topLayout != null) {
				topLayout.stopLyric();
			}
			if (mic != null && mic.isMyMic()) {
				handler2.sendEmptyMessage(104);
				Song song = songMap.get(mic.getId());
				if (song != null) {
					Message.obtain(handler2, 106, mic.getId(), (int) (song.SongTime / 1000)).sendToTarget();
				}
			} else {
				handler2.sendEmptyMessageDelayed(104, 3000);
			}
		}
	}

	private void appendMsg(MsgItem item) {
		// the list always ends with one spacer item
		int size = msgList.size();
		// The old trailing spacer is removed before the new message is added, then a fresh spacer
		// goes last. For example, [A, spacer] becomes [A, B, spacer], and scrolling to count minus
		// 2 lands on B when the list view shows exactly these items.
		if (size > 0) {
			MsgItem lastItem = (MsgItem) msgList.get(size - 1);
			if (lastItem.subType == 4) {
				msgList.remove(lastItem);
			}
		}
		msgList.add(item);
		msgList.add(new MsgItem(null, null, "", 4));
		msgAdapter.notifyDataSetChanged();
		msgListView.smoothScrollToPosition(msgListView.getCount() - 2);
	}

	@Override
	public void onUserLeft(int rescode) {
		AppLog.info("TEST", "onJoinSuccess");
		AppLog.stopTimer("joinRoom");
		// Join succeeded: room info is filled from the native layer, message 1 updates the screen,
		// the queue is synced so queue callbacks follow, and a non-empty password is saved under
		// the room id for the next visit.
		roomInfo = KRoomJNI.fillRoomInfo(room);
		if (handler2 != null) {
			Message.obtain(handler2, 1).sendToTarget();
		}
		KMicJNI.syncList();

		if (!TextUtils.isEmpty(roomPassword)) {
			AppPrefs.getInstance().setKroomPassword(roomInfo.getRoomId(), roomPassword);
		}
	}

	@Override
	public void onMessage(int level, int rescode, String text) {
		AppLog.info("TEST", "onJoinFailed  rescode：" + rescode + " reason：" + text);
		if (handler2 != null) {
			// Join failure is forwarded as message 2 with the result code in arg1.
			Message.obtain(handler2, 2, rescode, 0, text).sendToTarget();
		}
	}

	@Override
	public void onUserJoined(KRoomUserInfo uinfo) {
		AppLog.info("TEST", uinfo.getNick() + " onUserAdd");
		if (handler2 != null) {
			Message.obtain(handler2, 3, uinfo).sendToTarget();
		}
	}

	@Override
	public void onUserUpdated(KRoomUserInfo uinfo) {
		AppLog.info("TEST", uinfo.getNick() + " onUserLeave");
	}

	@Override
	public void onUserChanged(KRoomUserInfo uinfo) {
		AppLog.info("TEST", uinfo.getNick() + " onUInfoChanged");
	}

	@Override
	public void onInvited(String data, KRoomUserInfo from, KRoomUserInfo target, int type) {
		AppLog.info("TEST", from.getNick() + " send " + target.getNick() + " msg：" + "==" + data + "== time：" + type);
		if (handler2 != null) {
			MsgItem msgItem = new MsgItem(from, target, data, 0);
			Message.obtain(handler2, 4, msgItem).sendToTarget();
		}
	}

	@Override
	public void onUserKicked(KRoomUserInfo kicker, KRoomUserInfo from, int time, String reason) {
		AppLog.info("TEST", kicker.getNick() + " kick " + from.getNick() + " reason：" + reason);
		if (handler2 != null) {
			Message.obtain(handler2, 10, reason).sendToTarget();
		}
	}

	@Override
	public void onUserSwapped(KRoomUserInfo oldUserInfo, KRoomUserInfo newUserInfo) {
		AppLog.info("TEST", oldUserInfo.getNick() + " onRoleChanged " + oldUserInfo.getRoleName());
		// The uid from the newer user info is kept as the operator, while the older user info
		// travels as the changed user in message 5.
		operatorUid = newUserInfo.getUid();
		if (handler2 != null) {
			Message.obtain(handler2, 5, oldUserInfo).sendToTarget();
		}
	}

	@Override
	public void onUserList(List<KRoomUserInfo> userList) {
		// This user's room entry is cached the first time a user list arrives; message 5 reads its
		// role.
		if (myUserInfo == null) {
			myUserInfo = KRoomJNI.getRoomUser(myUid);
		}
		if (handler2 != null) {
			Message.obtain(handler2, 6, userList).sendToTarget();
		}
	}

	@Override
	public void onLoaded() {
		AppLog.info("TEST", "onRInfoChanged");
		// Room info changed: it is filled again, and message 7 redraws the two-line title.
		roomInfo = KRoomJNI.fillRoomInfo(room);
		if (handler2 != null) {
			Message.obtain(handler2, 7).sendToTarget();
		}
	}

	@Override
	public void onError() {
		AppLog.info("TEST", "onRoomError");
		if (handler2 != null) {
			handler2.sendEmptyMessage(110);
		}
	}

	@Override
	public void onSeatFreed(int micid) {
		AppLog.info("TEST", "onNotAuth：" + micid);
	}

	@Override
	public void onRoomClosed(int rescode) {
		// Only result code 789 produces feedback: a toast using the manager_full_setting string.
		if (rescode == 789) {
			ToastUtils.show(HSingApplication.getInstance(), R.string.manager_full_setting);
		}
	}

	@Override
	public void onModeChanged(int code) {
	}

	@Override
	public void onItemAdded(KMicItem mic, int index) {
		AppLog.info("TEST", "uid " + mic.getUid() + " onJoin " + mic.getSongName() + "，order" + index);
		// Only this user's own new items are linked to the pending song, keyed by the item id.
		if (mic.isMyMic()) {
			songMap.put(mic.getId(), pendingSong);
		}
		refreshCurrentMic();
		if (handler2 != null) {
			Message.obtain(handler2, 8, index, 0, mic).sendToTarget();
		}
	}

	@Override
	public void onUserRemoved(int uid) {
	}

	@Override
	public void onQueueListReady() {
		AppLog.info("TEST", "onQueueListReady");
		refreshCurrentMic();
	}

	@Override
	public void onItemMoved(int micOrder, int order, int start) {
		AppLog.info("TEST", "micorder " + micOrder + " ,start  " + start);
		if (currentMic == null) {
			return;
		}
		// start equal to 1 begins a turn. For this user's item, a missing song link or
		// accompaniment file removes the item and shows an error. Otherwise recording starts from
		// that file with the item order, the song's erlo value and the room bit rate, lyrics
		// start, and the link is dropped. For another singer's item, a song tip with the name is
		// shown.
		if (start == 1) {
			if (currentMic.isMyMic()) {
				Song song = songMap.get(currentMic.getId());
				String path = song == null ? "" : ApiUrls.accompanyDir + song.getSongId() + ".hsing";
				File file = new File(path);
				if (song == null || !file.exists()) {
					if (handler2 != null) {
						handler2.sendEmptyMessage(109);
					}
					KMicJNI.removeItem(currentMic.getId());
				} else {
					stopRecording();
					int bitRate = KRoomJNI.getBitRate();
					audioRecorder = new RecordSession();
					audioRecorder.start(micOrder, path, KRoomActivity.this, song.erlo, null, KRoomActivity.this, bitRate);
					if (topLayout != null) {
						topLayout.setAudioRecoder(audioRecorder);
						topLayout.startLyric();
					}
					songMap.remove(currentMic.getId());
				}
			} else {
				if (handler2 != null) {
					Message.obtain(handler2, 9, currentMic.getSongName()).sendToTarget();
				}
			}
		}
	}

	@Override
	public void onItemUpdated(int i, int i1) {
	}

	@Override
	public void onQueuePause() {

	}

	@Override
	public void onQueueResume() {

	}

	@Override
	public void onQueueStop() {

	}

	@Override
	public void onItemReport(int id) {
		AppLog.info("TEST", "onItemRemove " + id);
		// If the removed item is the current head and belongs to this user, the recording stops
		// before the queue is read again.
		if (currentMic != null && currentMic.getId() == id) {
			if (currentMic.isMyMic()) {
				if (audioRecorder != null) {
					audioRecorder.stop(true);
					audioRecorder = null;
				}
			}
		}

		songMap.remove(id);
		refreshCurrentMic();
	}

	@Override
	public void onTimeStamp(int time) {
		if (!isForeground) {
			return;
		}
		// Progress follows other singers only; this user's own turn drives the top layout through
		// the recorder set in onItemMoved.
		if ((currentMic == null || !currentMic.isMyMic()) && topLayout != null) {
			topLayout.updateProgress(time);
		}
	}

	@Override
	public boolean onStopped(boolean normal) {
		stopRecording();
		// Stopping also removes this user's own head item from the queue, so the next item can
		// come up.
		if (currentMic != null && currentMic.isMyMic()) {
			KMicJNI.removeItem(currentMic.getId());
		}
		return true;
	}

	@Override
	public void onEnd() {
		if (handler2 != null) {
			handler2.sendEmptyMessage(103);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == hideAnim) {
			// The singer view's top margin is set as each animation starts: 8 while the toolbar
			// slides away, 57.33 while it slides in.
			topLayout.setSingerTopMargin(8);
		} else if (animation == showAnim) {
			topLayout.setSingerTopMargin(57.33f);
		} else if (animation == userInAnim) {
			enterRoomTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == hideAnim) {
			// Toolbar visibility and isTopShown change only when an animation finishes, so a tap
			// during the 300 ms slide still sees the old state.
			getToolbar().setVisibility(View.GONE);
			isTopShown = false;
		} else if (animation == showAnim) {
			getToolbar().setVisibility(View.VISIBLE);
			isTopShown = true;
		} else if (animation == userInAnim) {
			enterRoomTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onRefresh() {
		// Called by the card popup; it is shown anchored at the bottom of the main layout unless
		// the screen is closing.
		if (isFinishing()) {
			return;
		}
		if (userCardPopup != null) {
			userCardPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
		}
	}
}
