/*
 * Singleton that drives the native protocol library. startKeepLive starts a thread that calls tick
 * about every 10 ms, and tick calls native keeplive at a rate set by loginState. It also starts a
 * looper thread on which JSON given to callbackProto reaches dispatchCallback, which routes it by
 * callback_type. Type 1 goes to ProtoHandler, which calls back into handleKickOrLogout; that
 * either runs the post-login loading or counts a failure and, when allowed, schedules a
 * ReloginTask on a Timer whose delay grows with the failure count. login needs startKeepLive to
 * have run first.
 */
package JNI.pack;

import android.os.Handler;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.GroupChatEventDispatcher;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.event.ListEventDispatcher;
import com.quavovo.hsing.event.LocateQueryEventDispatcher;
import com.quavovo.hsing.event.Type14EventDispatcher;
import com.quavovo.hsing.event.Type16EventDispatcher;
import com.quavovo.hsing.event.Type8EventDispatcher;
import com.quavovo.hsing.event.UserEventDispatcher;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.ui.songfriends.SongFriendsManager;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.utils.CompositeKey;
import com.quavovo.hsing.utils.QuestionHelper;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.SessionUtil;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.database.AccountDbHelper;
import com.quavovo.hsing.database.DbHelperManager;
import com.quavovo.hsing.database.SongDao;

import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoInterface {
	private final String tag = "ProtoInterface";
	/**
	 * Static, but assigned by the constructor; it is the ProtoHandler that type 1 callbacks are
	 * sent to.
	 */
	private static Handler callbackHandler = null;

	private static ProtoInterface instance = null;

	static {
		// Loads the library at class initialization so the native instance methods below can
		// resolve.
		System.loadLibrary("proto-jni");
	}

	private ProtoInterface() {
		callbackHandler = new ProtoHandler(this);
	}

	/**
	 * The first call builds the instance. Its constructor creates a ProtoHandler with the
	 * no-argument Handler constructor, which binds it to the calling thread's Looper, so that
	 * first call must come from a thread that has one.
	 */
	public static ProtoInterface getInstance() {
		if (null == instance) {
			synchronized (ProtoInterface.class) {
				if (null == instance) {
					instance = new ProtoInterface();
				}
			}
		}

		return instance;
	}

	private KeepLiveThread keepLiveThread = null;
	private boolean keepLiveRunning = false;

	/**
	 * endKeepLive leaves keepLiveThread null, so the check after it always passes and the method
	 * returns true; each call also starts a new callback thread.
	 */
	public boolean startKeepLive() {
		boolean ret = false;
		endKeepLive();

		if (null == keepLiveThread) {
			AppLog.infoIfNotNull(tag, "start keep live");
			// Set before start so that the new thread's first loop check sees true.
			keepLiveRunning = true;
			keepLiveThread = new KeepLiveThread();

			keepLiveThread.start();
			ret = true;
		}
		
		// handler is only set once this thread runs, so callbackProto drops any JSON sent before
		// then.
		callbackThread = new CallbackThread(this,"callback");
		callbackThread.start();
		return ret;
	}

	/**
	 * Counts ticks since the last keeplive or releaseKeepLive call; tick compares it with the
	 * limit for the current loginState and resets it to zero.
	 */
	private long tickCount = 0L;

	/**
	 * Calls tick and then sleeps 10 ms, until keepLiveRunning is false or the sleep is
	 * interrupted; endKeepLive does both, so the loop stops promptly.
	 */
	class KeepLiveThread extends Thread {
		@Override
		public void run() {
			while (keepLiveRunning) {
				try {
					tick();
					Thread.sleep(10);
				} catch (InterruptedException e) {
					keepLiveRunning = false;
					e.printStackTrace();
				}
			}
		}
	}

	/** Stops the keep-alive thread and waits for it to end, so a new one never runs beside it. */
	private void endKeepLive() {
		if (keepLiveThread != null) {
			keepLiveRunning = false;
			keepLiveThread.interrupt();
			try {
				keepLiveThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller; the field is still cleared below
				// even if the join did not finish.
				Thread.currentThread().interrupt();
			}
			keepLiveThread = null;
		}
	}

	/**
	 * Joining the keep-alive thread first means no tick can call keeplive while releaseKeepLive
	 * runs. Quitting the looper then ends the callback thread, and clearing handler makes
	 * callbackProto drop any later JSON.
	 */
	public void stop() {
		endKeepLive();

		releaseKeepLive();
		
		AppLog.debug(tag, "stop timer ......");
		if (handler != null) {
			handler.getLooper().quit();
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

	}

	/**
	 * tick uses this state to pick the keeplive rate: about every 20 ticks when not logged in,
	 * every tick while logging in, and every 10 ticks when logged in.
	 */
	enum LoginState {
		kNoLogin, kLogining, kLogined
	};

	private String account;
	private int loginType;
	private LoginState loginState = LoginState.kNoLogin;

	/**
	 * Stores loginType and account for reportLogin, and sets kLogining so that tick calls keeplive
	 * on each tick until a result arrives.
	 */
	public void login(int loginType, String url, String account, String pass) {
		this.loginType = loginType;
		this.account = account;
		SessionUtil.onLoginDone(loginType, account, pass);

		AppLog.debug(tag, "call login");
		// Throws when startKeepLive was never called or its thread has ended; by then
		// SessionUtil.onLoginDone and the field writes above have already run.
		if (keepLiveThread == null || !keepLiveThread.isAlive()) {
			throw new RuntimeException(
					"-----------KeepLive already dead--------------");
		}

		String userAgent = HttpHelper.getUserAgent();
		loginState = LoginState.kLogining;
		LoginJNI.login(loginType, url, account, pass, userAgent, 10000);

	}

	/**
	 * Clearing loggedIn makes a later tryRelogin schedule nothing; the user database is closed
	 * after the native logout.
	 */
	public void logout() {
		AppLog.debug(tag, "call logoutRC_jni");
		loggedIn = false;
		loginState = LoginState.kNoLogin;
		LoginJNI.logout();
		DbHelperManager.getInstance(HSingApplication.getInstance()).closeUser();
	}

	public boolean isLogined() {
		return loginState == LoginState.kLogined;
	}

	private int reconnectCount = 0;

	/**
	 * Caps the count at 10; for example, 3 gives 3 and 14 gives 10.
	 */
	public int getRetryCount() {
		if (reconnectCount < 10) {
			return reconnectCount;
		} else {
			return 10;
		}
	}

	/**
	 * Maps the failure count to a wait: 0 gives 0 ms, 1 gives 2000, 2 gives 10000, 3 gives 30000,
	 * and 4 or more gives 60000. onLoginFailed increments the count before tryRelogin, so the
	 * first failure waits 2000 ms.
	 */
	private long getReloginDelay() {
		long reloginDelay;
		switch (reconnectCount) {
		case 0:
			reloginDelay = 0L;
			break;
		case 1:
			reloginDelay = 2000L;
			break;
		case 2:
			reloginDelay = 10000L;
			break;
		case 3:
			reloginDelay = 30000L;
			break;
		default:
			reloginDelay = 60000L;
			break;
		}
		return reloginDelay;
	}

	public native boolean getGroupInfo(int gno);

	private native void keeplive();

	private native void releaseKeepLive();

	/**
	 * Only logs netType.
	 */
	public void onNetEnableChanged(int netType, int netEnable) {
		AppLog.debug(tag, "setNetEnable " + netType);
	}

	private native void setNetEnable(boolean enabled);

	/**
	 * For example, in kLogined ticks 1 to 9 return early and tick 10 resets the count and calls
	 * keeplive, which with 10 ms sleeps is about every 100 ms. kNoLogin waits for 20 ticks, and
	 * kLogining never returns early.
	 */
	public void tick() {
		tickCount++;
		switch (loginState) {
		case kNoLogin:
			if (tickCount < 20) {
				return;
			}
			break;
		case kLogining:
			break;
		case kLogined:
			if (tickCount < 10) {
				return;
			}
			break;
		default:
			break;
		}
		tickCount = 0L;

		// If endKeepLive has cleared the flag, releaseKeepLive is called instead of keeplive.
		if (keepLiveRunning) {
			keeplive();
		} else {
			releaseKeepLive();
		}

	}

	/**
	 * Set by CallbackThread to the handler on its looper and cleared by stop; it is
	 * package-private so that thread can set it.
	 */
	Handler handler;
	private Thread callbackThread;
	/**
	 * Posts json with what 0 to the callback thread, where CallbackHandler passes it to
	 * dispatchCallback; it does nothing while handler is null.
	 */
	void callbackProto(String json) {
		if (handler != null) {

			android.os.Message msg = android.os.Message.obtain(handler, 0, json);
			msg.sendToTarget();
		}
	}

	/**
	 * Runs on the callback thread. Types 3, 5, 9 and 11 go to the getters' dispatchers, type 1 is
	 * forwarded to callbackHandler, 122 logs its "log" field, and 2, 4, 6, 10 and 15 are ignored.
	 */
	void dispatchCallback(String json) {
		AppLog.info("callbackProto", json);
		JSONObject json2;
		try {
			json2 = new JSONObject(json);
			// A missing or non-integer callback_type throws JSONException, which is printed below,
			// and nothing is dispatched.
			int type = json2.getInt("callback_type");
			switch (type) {
			case 1: {
				// login result or kick, handled on the main handler
				android.os.Message msg = android.os.Message.obtain(callbackHandler, type, json2);
				msg.sendToTarget();
			}
				break;
			case 3:
				getSessionManager().dispatch(json2);
				break;
			case 5:
				getInfoCache().dispatch(json2);
				break;
			case 7:
				LocateQueryEventDispatcher.getInstance().dispatchEvent(json2);
				break;
			case 8:
				Type8EventDispatcher.getInstance().dispatch(json2);
				break;
			case 9:
				getListCache().dispatch(json2);
				break;
			case 11:
				getStatusCache().dispatch(json2);
				break;
			case 14:
				Type14EventDispatcher.getInstance().dispatch(json2);
				break;
			case 16:
				Type16EventDispatcher.getInstance().dispatch(json2);
				break;
			case 17:
				KRoomEventDispatcher.getInstance().dispatchEvent(json2);
				break;
			case 18:
				KMicEventDispatcher.getInstance().dispatch(json2);
			// Case 18 has no break, so after KMicEventDispatcher it falls into these empty cases
			// and leaves the switch.
			case 2:
			case 4:
			case 6:
			case 10:
			case 15:
				break;
			case 122:
				AppLog.debug("ProtoJNI_Callback",json2.getString("log"));
				break;
			default :
				AppLog.debug("ProtoJNI_Callback ", "callback type undefined " + type);
				// Only JSONException is caught below, so for an unknown type this exception leaves
				// dispatchCallback and CallbackHandler.
				throw new RuntimeException("xx");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sub_type 1 counts as success, and any other sub_type is a failure with the given reason.
	 * Both keys are read first, so a missing key throws JSONException and changes no state. For
	 * example, with sub_type 2, reason 1 and a uid and token set, loggedIn is cleared here but
	 * onLoginFailed sets it again because 1 is not 401 or 404, so a relogin is still scheduled.
	 */
	void handleKickOrLogout(JSONObject json) {
		try {
			int subType = json.getInt("sub_type");
			int reason = json.getInt("reason");
			if (subType == 2 && reason == 1) {
				AppLog.warn(tag, "process kicked !");
				loggedIn = false;
			}
			if (subType == 1) {
				onLoginSucceeded(true);
			} else {
				onLoginFailed(reason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These are created eagerly; each getter below rebuilds its field only if it is null.
	 */
	private IMEventDispatcher sessionManager = IMEventDispatcher.getInstance();
	private UserEventDispatcher infoCache = new UserEventDispatcher();
	private ListEventDispatcher listCache = new ListEventDispatcher();
	private GroupChatEventDispatcher statusCache = new GroupChatEventDispatcher();

	public IMEventDispatcher getSessionManager() {
		if (null == sessionManager) {
			sessionManager = IMEventDispatcher.getInstance();
		}

		return sessionManager;
	}

	public UserEventDispatcher getInfoCache() {
		if (null == infoCache) {
			infoCache = new UserEventDispatcher();
		}

		return infoCache;
	}

	public ListEventDispatcher getListCache() {
		if (null == listCache) {
			listCache = new ListEventDispatcher();
		}

		return listCache;
	}

	public GroupChatEventDispatcher getStatusCache() {
		if (null == statusCache) {
			statusCache = new GroupChatEventDispatcher();
		}

		return statusCache;
	}

	/**
	 * Only the first-login path resets reconnectCount, saves the login info and reports; the loads
	 * below run on every call. The only call here passes true.
	 */
	private void onLoginSucceeded(boolean first) {
		AppLog.debug(tag, "login succeed.");
		loggedIn = true;
		HSingApplication.getInstance().setLinkConnected(true);
		HSingApplication.getInstance().connectState = 1;
		loginState = LoginState.kLogined;
		if (first) {
			reconnectCount = 0;
			UserInfoManager.getInstance().saveLoginInfo();
			reportLogin();
		}
		QuestionHelper.requestQuestions();
		UserInfoManager.getInstance().fetchMyselfInfo(null);
		HttpReporter.initHttpLog();
		DbHelperManager.getInstance(HSingApplication.getInstance()).getUserDb();
		FriendManager.getInstance().loadCache();
		FriendManager.getInstance().refreshListAsync(1);
		FriendManager.getInstance().refreshListAsync(3);
		FriendManager.getInstance().refreshListAsync(4);
		CollectSongManager.getInstance().requestCollectList(0);
		SongFriendsManager.getInstance(HSingApplication.getInstance()).loadFocusSongList();
		// A one-time pass guarded by a shared-preference flag: every stored song gets the current
		// uid, then the flag is set so later logins skip this step.
		if (!SharedPrefUtil.getInstance().isAddBelongUid()) {
			List<Song> list =SongDao.getInstance(HSingApplication.getInstance()).getSongsDescending();
			for (Song item : list) {
				item.setBelongUid(HSingApplication.getInstance().getUid());
				SongDao.getInstance(HSingApplication.getInstance()).updateSong(item);
			}
			SharedPrefUtil.getInstance().setAddBelongUid(true);
		}
	}

	/**
	 * The failure is counted before tryRelogin so that getReloginDelay sees it. When canRelogin
	 * allows it, loggedIn is set so that tryRelogin schedules; otherwise a session with
	 * connectState 1 is kicked out, and tryRelogin schedules only if loggedIn was already true.
	 */
	public void onLoginFailed(int reason) {
		AppLog.debug(tag, "login failed. ");
		reconnectCount++;
		HSingApplication.getInstance().setLinkConnected(false);
		reportLogin();
		if (canRelogin(reason)) {
			loggedIn = true;
		} else if (HSingApplication.getInstance().connectState == 1) {
			SessionUtil.kickOut();
		}
		tryRelogin();
	}

	/**
	 * Needs a nonzero uid and a non-null token, or it returns false for any reason. With both
	 * present, only 401 and 404 return false; for example, 500 returns true.
	 */
	public static boolean canRelogin(int reason) {
		if (HSingApplication.getInstance().getUid() != 0
				&& HSingApplication.getInstance().getToken() != null) {
			switch (reason) {
			case 401:
			case 404:
				AppLog.info("TEST", "not allow Login account or password is not correct ");
				return false;
			default:
				AppLog.info("TEST", "allow Login reason " + reason);
				return true;
			}
		} else {
			AppLog.info("TEST", "not allow Login uid or token is empty ");
			return false;
		}
	}

	/**
	 * Sends nothing when the native report data is empty. loginType 1, 3 and 4 each pick a label,
	 * and any other type keeps the default label.
	 */
	public void reportLogin() {
		String content = LoginJNI.getReportData();
		if (!TextUtils.isEmpty(content)) {
			String logintype = "phonenum";
			switch (loginType) {
			case 1:
				logintype = "phonenum";
				break;
			case 3:
				logintype = "facebook";
				break;
			case 4:
				logintype = "token";
				break;
			default:
				break;
			}
			try {
				JSONObject param = new JSONObject();
				param.put("uid", HSingApplication.getInstance().getUid());
				param.put("account", URLEncoder.encode(account));
				param.put("logintype", logintype);
				param.put("content", content);
				HttpReporter.reportStat(ApiUrls.appName + "_login",
						param.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gate for tryRelogin: set on login success and when onLoginFailed allows a relogin, and
	 * cleared by logout and by a sub_type 2, reason 1 callback.
	 */
	private boolean loggedIn = false;
	/**
	 * Set when a relogin is scheduled; ReloginTask logs the time elapsed since then.
	 */
	long lastLoginTime = 0;

	/**
	 * Schedules only when loggedIn is true, the active network's flag is true and a latest account
	 * is stored. resetReloginTimer first drops any pending task, so at most one relogin waits on
	 * this timer.
	 */
	public void tryRelogin() {

		if (loggedIn) {
			CompositeKey network = NetworkUtils.getActiveNetwork();
			if (network != null && network.flag) {
				lastLoginTime = System.currentTimeMillis();
				AppLog.info("ProtoInterface", "try to relogin " + reconnectCount);
				GTAccount accountInfo = AccountDbHelper.getInstance(
						HSingApplication.getInstance()).getLatestAccount();
				if (accountInfo != null) {
					AppLog.info("ProtoInterface", "login account " + accountInfo.toString());
					loggedIn = true;
					resetReloginTimer();
					reloginTimer.schedule(new ReloginTask(this, accountInfo), getReloginDelay());
				}
			}
		}
	}

	private Timer reloginTimer = null;

	/**
	 * A cancelled Timer cannot schedule again, so the field is nulled and resetReloginTimer builds
	 * a new one; purge drops cancelled tasks from the queue.
	 */
	final void  cancelReloginTimer() {
		if (reloginTimer != null) {
			reloginTimer.cancel();
			reloginTimer.purge();
			reloginTimer = null;
		}
	}

	private void resetReloginTimer() {
		cancelReloginTimer();
		reloginTimer = new Timer();
	}

	private native void muteVoice(boolean mute);
	
	
	
	
}
