/*
 * Singleton that resolves user profiles through an in-memory LRU cache, the UserInfoDao database
 * and the GetUserInfo server action, and writes fetched records back to both local stores via
 * saveUserInfo. A single lookup returns local data at once and fetches remotely on a background
 * task; the result reaches the caller's UserInfoCallback on the main thread through
 * notifyUserInfo. A batch lookup posts event 306 as each store is searched and requests missing
 * users in pages. modifyTimes and shouldRefresh limit how often stale records trigger refreshes.
 */
package com.quavovo.hsing.utils;

import JNI.pack.LoginJNI;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.database.UserInfoDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {

	private static volatile UserInfoManager instance;

	private UserInfoManager() {
	}

	public static UserInfoManager getInstance() {
		if (instance == null) {
			synchronized (UserInfoManager.class) {
				if (instance == null)
					instance = new UserInfoManager();
			}
		}
		return instance;
	}

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds up to 1024 users; cacheUser and getCachedUser only accept positive uids.
	 */
	private LruCache<Integer, UserInfo> cache = new UserInfoCache(this, 1024);
	/**
	 * Per uid, the time shouldRefresh last allowed a refresh; the entry is removed once a fetch
	 * for that uid is issued.
	 */
	private SparseArray<Long> modifyTimes = new SparseArray<Long>();

	private void cacheUser(UserInfo user) {
		if (user != null && user.uid > 0)
			cache.put(user.uid, user);
	}

	public UserInfo getCachedUser(int uid) {
		return uid > 0 ? cache.get(uid) : null;
	}

	/**
	 * The login time is stored first, then the profile JSON from LoginJNI is parsed; if parsing
	 * fails partway, values saved before the failure stay saved.
	 */
	public void saveLoginInfo() {
		long currentTime = System.currentTimeMillis();
		SharedPrefUtil.getInstance().setLoginTime(currentTime);
		String json = LoginJNI.getPersonInfo();
		try {
			JSONObject user = new JSONObject(json);
			SharedPrefUtil.getInstance().setMyUserInfo(json);
			int uid = 0;
			// Default country code, kept when the profile has no country field.
			int countryCode = 886;
			if (user.has("uid")) {
				uid = user.getInt("uid");
				SharedPrefUtil.getInstance().setUid(
						HSingApplication.getInstance().account, uid);
				HSingApplication.getInstance().setUid(uid);
			}
			if (user.has("token")) {
				String token = user.getString("token");
				SharedPrefUtil.getInstance().setToken(
						HSingApplication.getInstance().account, token);
				HSingApplication.getInstance().setToken(token);
			}
			if (user.has("country")) {
				countryCode = user.getInt("country");
				SharedPrefUtil.getInstance().setCountryCode(countryCode);
			}
			// This runs after uid, token and country code are written to SharedPrefUtil.
			AppPrefs.getInstance().reloadPrefs();
			if (user.has("bind_mobile") && user.getBoolean("bind_mobile")
					&& user.has("mobile")) {
				String mobile = user.getString("mobile");
				SharedPrefUtil.getInstance().setMobile(mobile);
				AppPrefs.getInstance().setBindMobile(user.getString("mobile"));
			}
			if (user.has("bind_fb") && user.getBoolean("bind_fb")
					&& user.has("fb_name")) {
				AppPrefs.getInstance().setBindFacebookName(
						user.getString("fb_name"));
			}
			
			// The account record combines profile values (uid, country) with values held on
			// HSingApplication; uid stays 0 when the profile lacks it.
			GTAccount account = new GTAccount();
			account.id = uid;
			account.countryCode = countryCode;
			account.number = HSingApplication.getInstance().account;
			account.loginTimestamp = currentTime;
			account.loginType = HSingApplication.getInstance().memoryTag;
			account.password = HSingApplication.getInstance().channelName;
			AccountManager am = new AccountManager(HSingApplication.getInstance());
			am.saveAccount(account);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back from the cache to the database to the saved login JSON; only a database hit is
	 * cached, and the last fallback always returns an object.
	 */
	public UserInfo getCurrentUser() {
		int uid = HSingApplication.getInstance().getUid();
		UserInfo user = getCachedUser(uid);
		if (user == null) {
			user = UserInfoDao.getInstance(HSingApplication.getInstance())
					.getUserInfo(uid);
			if (user != null)
				cacheUser(user);
			else
				user = loadLocalUserInfo();
		}
		return user;
	}

	public interface UserInfoCallback {
		void onUserInfo(boolean success, UserInfo user, Object extra);
	}

	public interface UserInfoListener {
		void onUserInfoLoaded(UserInfo user);
	}

	// refresh when the record is older than 10 minutes and was not requested within the last 2 minutes
	private boolean shouldRefresh(UserInfo user) {
		long currentTime = System.currentTimeMillis();
		// A modify time in the future also counts as stale. Example: a record modified 11 minutes
		// ago with no modifyTimes entry records now and returns true; a repeat call a minute later
		// returns false.
		if (user.modify > currentTime
				|| currentTime - user.modify > 10 * 60 * 1000) {
			Long time = modifyTimes.get(user.uid);
			if (time == null)
				time = 0L;
			if (time > currentTime || currentTime - time > 2 * 60 * 1000) {
				modifyTimes.put(user.uid, currentTime);
				return true;
			}
		}
		return false;
	}

	public UserInfo getUserInfo(int uid, UserInfoCallback callback,
			Object extra, boolean ignoreCache, boolean remoteUpdate) {
		// uid 0 returns null with no fetch and no callback.
		if (uid == 0)
			return null;
		if (!ignoreCache) {
			// load from cache first
			UserInfo user = getCachedUser(uid);
			if (user != null) {
				// The background refresh passes no callback, so the caller only gets the cached
				// value; saveUserInfo updates the cache when the response arrives.
				if (remoteUpdate && shouldRefresh(user)) {
					fetchUserInfo(uid, null, null);
				}
				return user;
			}

			// no such user in cache, check if it is stored locally
			user = UserInfoDao.getInstance(HSingApplication.getInstance())
					.getUserInfo(uid);
			if (user != null) {
				cacheUser(user);
				if (remoteUpdate && shouldRefresh(user)) {
					fetchUserInfo(uid, null, null);
				}
				return user;
			}

			// With remoteUpdate false, a local miss returns null and the callback is never called.
			if (!remoteUpdate)
				return null;
		}

		// no such user locally, ask remote server.
		fetchUserInfo(uid, callback, extra);
		// Remote results reach the caller only through the callback; this path returns null, also
		// when ignoreCache skips both local stores.
		return null;
	}

	public UserInfo getUserInfo(int uid, UserInfoCallback callback, Object extra) {
		return getUserInfo(uid, callback, extra, false, true);
	}

	/**
	 * The same SparseArray is posted in event 306 after the cache pass and again after the
	 * database pass; users from the server are only added to the returned array and are not posted
	 * again.
	 */
	public SparseArray<UserInfo> getUserInfos(List<Integer> idlist) {
		SparseArray<UserInfo> users = new SparseArray<UserInfo>();
		EventDispatcher.Event event = new EventDispatcher.Event(306);
		event.response = users;

		List<Integer> notCachedUsers = new ArrayList<Integer>();
		List<Integer> notStoredUsers = new ArrayList<Integer>();
		List<Integer> expiredUsers = new ArrayList<Integer>();
		for (int uid : idlist) {
			UserInfo user = getCachedUser(uid);
			if (user != null) {
				users.put(user.uid, user);
				if (shouldRefresh(user))
					expiredUsers.add(uid);
			} else
				notCachedUsers.add(uid);
		}

		EventDispatcher.getInstance().post(event);

		// check if it is stored locally
		if (notCachedUsers.size() > 0) {
			UserInfoDao dao = UserInfoDao
					.getInstance(HSingApplication.getInstance());
			for (int uid : notCachedUsers) {
				UserInfo user = dao.getUserInfo(uid);
				if (user != null) {
					cacheUser(user);
					users.put(user.uid, user);
					if (shouldRefresh(user))
						expiredUsers.add(uid);
				} else
					notStoredUsers.add(uid);
			}
		}

		EventDispatcher.getInstance().post(event);

		// no such user locally, ask remote server.
		if (notStoredUsers.size() > 0) {
			// This reads result as soon as the loop ends, so it depends on doRequest filling
			// result before it returns.
			ArrayList<UserInfo> result = fetchUserInfoBatch(notStoredUsers);
			for (UserInfo user : result)
				users.put(user.uid, user);
		}

		return users;
	}

	private void fetchUserInfo(int uid, UserInfoCallback callback, Object extra) {
		TaskExecutors.getInstance().executeLong(
				new GetUserInfoTask(this, uid, callback, extra));
	}

	/**
	 * Splits uids into pages of 100; for example, 250 ids go out as 0-100, 100-200 and 200-250,
	 * each as one comma-separated multi request.
	 */
	private ArrayList<UserInfo> fetchUserInfoBatch(final List<Integer> uids) {
		final ArrayList<UserInfo> result = new ArrayList<UserInfo>();
		int pageSize = 100;
		for (int fromPos = 0; fromPos < uids.size(); fromPos += pageSize) {
			int toPos = fromPos + pageSize;
			if (toPos > uids.size())
				toPos = uids.size();
			List<Integer> subList = uids.subList(fromPos, toPos);
			StringBuffer uidList = new StringBuffer();
			for (int j = 0; j < subList.size(); j++) {
				int value = subList.get(j);
				// Zero uids are left out of the list; a page with no non-zero uid stops the loop,
				// so later pages are not requested.
				if (value == 0)
					continue;
				uidList.append(value);
				if (j < subList.size() - 1)
					uidList.append(",");
			}
			String list = uidList.toString();
			if (TextUtils.isEmpty(list))
				break;
			RequestParams params = new RequestParams();
			params.put("action", "GetUserInfo");
			params.put("multi", "1");
			params.put("uid", list);
			params.put("selfUid", "" + HSingApplication.getInstance().getUid());
			params.put("token", HSingApplication.getInstance().getToken());
			// The handler is built with block set to true; it saves each parsed user through
			// saveUserInfo and appends it to result.
			HttpHelper2.doRequest(ApiUrls.indexUrl,
					HttpHelper2.HttpMethod.POST, params, null, 0, 0, null,
					new BatchUserInfoHandler(this, true, result));
			for (int j = 0; j < subList.size(); j++) {
				modifyTimes.remove(subList.get(j));
			}
		}
		return result;
	}

	/**
	 * Package-private so GetUserInfoTask can call it; the request is asynchronous, and
	 * UserInfoResponseHandler saves the user and notifies the callback.
	 */
	final void fetchUserInfoRemote(int uid, UserInfoCallback callback,
			Object extra) {
		RequestParams params = new RequestParams();
		params.put("action", "GetUserInfo");
		params.put("uid", uid);
		params.put("selfUid", "" + HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		HttpHelper2.requestAsync(ApiUrls.indexUrl,
				HttpHelper2.HttpMethod.POST, params, null, 0, 0, null,
				new UserInfoResponseHandler(this, callback, extra));
		modifyTimes.remove(uid);
	}

	final void notifyUserInfo(final boolean success, final UserInfo user,
			final UserInfoCallback callback, final Object extra) {
		if (callback != null) {
			if (Looper.myLooper() == Looper.getMainLooper())
				callback.onUserInfo(success, user, extra);
			else
				mainHandler.post(new NotifyUserInfoTask(this, callback,
						success, user, extra));
		}
	}

	/**
	 * Saves asynchronously; each user gets a fresh modify time, so none is seen as stale for ten
	 * minutes.
	 */
	public void cacheUsers(SparseArray<UserInfo> users) {
		TaskExecutors.getInstance().executeLong(
				new CacheUsersTask(this, users));
	}

	public void saveUserInfo(UserInfo user) {
		// Setting modify to now keeps shouldRefresh false for ten minutes after any save; user
		// must be non-null.
		user.modify = System.currentTimeMillis();
		cacheUser(user);
		UserInfoDao dao = UserInfoDao
				.getInstance(HSingApplication.getInstance());
		if (dao.hasUser(user.uid)) {
			dao.updateUserInfo(user);
		} else {
			dao.insertUserInfo(user);
		}
	}

	/**
	 * Changes fansNum by one in the cache and the database and returns the new count, or 0 when
	 * the uid is in neither; for example, a cached count of 5 with increase false returns 4.
	 */
	public int updateFansNum(int uid, boolean increase) {
		int fansNum = 0;
		UserInfoDao dao = UserInfoDao
				.getInstance(HSingApplication.getInstance());
		// update cache
		UserInfo cachedUser = getCachedUser(uid);
		if (cachedUser != null) {
			if (increase)
				cachedUser.fansNum++;
			else
				cachedUser.fansNum--;
			// Putting the same object again marks it most recently used; if the database lacks the
			// user, the whole cached record is inserted.
			cacheUser(cachedUser);
			if (dao.hasUser(uid)) {
				dao.updateFansNum(uid, cachedUser.fansNum);
			} else {
				dao.insertUserInfo(cachedUser);
			}
			fansNum = cachedUser.fansNum;
		} else {
			UserInfo user = dao.getUserInfo(uid);
			if (user != null) {
				if (increase)
					user.fansNum++;
				else
					user.fansNum--;
				dao.updateFansNum(uid, user.fansNum);
				cacheUser(user);
				fansNum = user.fansNum;
			}
		}
		return fansNum;
	}

	/**
	 * Sends a GET for the current user's own profile; MyselfInfoHandler receives the result
	 * together with this manager and the listener.
	 */
	public void fetchMyselfInfo(UserInfoListener listener) {
		RequestParams params = new RequestParams();
		params.put("action", "GetMyselfInfo");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		HttpHelper2.request(ApiUrls.indexUrl,
				HttpHelper2.HttpMethod.GET, params, new MyselfInfoHandler(this,
						listener), 0, null);
	}

	/**
	 * Builds a UserInfo from the login JSON that saveLoginInfo stored; absent keys keep their
	 * default field values, and a parse error returns the partly filled object.
	 */
	public UserInfo loadLocalUserInfo() {
		String json = SharedPrefUtil.getInstance().getMyUserInfo();
		UserInfo user = new UserInfo();
		try {
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj.has("uid")) {
				user.uid = jsonObj.getInt("uid");
			}
			if(jsonObj.has("nick")) {
				user.nick = jsonObj.getString("nick");
			}
			if(jsonObj.has("mobile")) {
				user.mobile = jsonObj.getString("mobile");
			}
			if(jsonObj.has("sex")) {
				user.sex = jsonObj.getInt("sex");
			}
			if(jsonObj.has("sign")) {
				user.sign = jsonObj.getString("sign");
			}
			if(jsonObj.has("zone")) {
				user.zone = jsonObj.getString("zone");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
}
