/*
 * Keeps a list of users to follow and loads a talent-user list from the server for registered
 * listeners. updateFocusUsers stores the list and asks FriendManager to focus each uid with event
 * id EVENT_FOCUS_SUCCESS. The constructor subscribes to that same id, and onEvent drops the
 * matching entry from the stored list when the event reports a cache hit. requestTalentUsers posts
 * to ApiUrls.indexUrl, and onResult parses the reply and notifies every listener. Handler message
 * 1 re-runs updateFocusUsers on whatever remains in the list.
 */
package com.quavovo.hsing.utils;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusUserManager implements Handler.Callback, EventDispatcher.EventListener, HttpHelper2.ResultCallback {
	/**
	 * Request code sent with the talent query and echoed back to onResult, where it selects the
	 * parsing branch.
	 */
	private final int HTTP_TALENT_USER = 1;
	
	/**
	 * The same id is passed to FriendManager.focus and subscribed to in the constructor, which
	 * ties those requests to onEvent.
	 */
	private static final int EVENT_FOCUS_SUCCESS = 10011;
	
	private ArrayList<FocusUser> focusUsers;
	
	private ArrayList<FocusUserListener> listeners = new ArrayList<FocusUserListener>();	
	
	private Handler handler = new Handler(this);
	
	private static FocusUserManager instance;
	
	private FocusUserManager() {
		EventDispatcher.getInstance().subscribe(this, EVENT_FOCUS_SUCCESS);
	}
	
	public static FocusUserManager getInstance() {
		if (instance == null) {
			synchronized (FocusUserManager.class) {
				if (instance == null) {
					instance = new FocusUserManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Unsubscribes from the dispatcher but keeps the singleton, so getInstance later returns an
	 * instance that no longer receives focus events.
	 */
	public void release() {
		EventDispatcher.getInstance().unsubscribe(this);
	}
	
	public void addListener(FocusUserListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(FocusUserListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}
	
	public void updateFocusUsers(ArrayList<FocusUser> users) {
		if (users != null) {
			// Keeps the caller's list object itself, so later removals in onEvent also shrink the
			// caller's list.
			focusUsers = users;
			for (FocusUser user : users) {
				FriendManager.getInstance().focus(user.mUserInfo.uid, EVENT_FOCUS_SUCCESS);
			}
		}
	}
	
	public void unfollowUsers(ArrayList<FocusUser> users) {
		if (users == null || users.isEmpty())
			return;
		// Builds a comma-separated uid string: uids 3 and 7 give "3,7".
		String focusedUsers = "";
		for (FocusUser info : users) {
			if (focusedUsers.equals(""))
				focusedUsers += info.mUid;
			else
				focusedUsers += ("," + info.mUid);
		}
		FriendManager.getInstance().registerFocus(focusedUsers);
	}
	
	public void requestTalentUsers() {
		RequestParams params = new RequestParams();
		params.put("action", "getTalentUser");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, this, HTTP_TALENT_USER, null);
	}
	
	@Override
	public void onResult(int errorCode, String message, int requestCode, Object tag) {
		boolean hasError = true;
		ArrayList<FocusUser> users = null;
		
		switch (requestCode) {
		case HTTP_TALENT_USER:
			if (errorCode == 200) {
				users = new ArrayList<FocusUser>();
				try {
					JSONObject result = new JSONObject(message);
					if (JsonResponseUtils.isSuccess(result)) {
						JSONObject data = JsonResponseUtils.getResponseObject(result);
						int total = data.getInt("total");
						JSONArray array = data.getJSONArray("talents"); 
						// The iteration count comes from total. If total exceeds the array size,
						// getJSONObject throws and listeners get failure with the users parsed so
						// far.
						for (int i = 0; i < total; i++) {
							JSONObject json = array.getJSONObject(i);
							UserInfo info = UserInfo.parseFromJson(json);
							FocusUser fu = new FocusUser();
							fu.mUserInfo = info;
							fu.mUid = info.uid;
							fu.isFocus = true;
							users.add(fu);
						}
					}
					hasError = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Listeners are notified on non-200 replies too, with success false and a null list.
			for (FocusUserListener l : listeners) {
				l.onTalentUsersLoaded(!hasError, users);
			}
			break;
		}
	}
	
	@Override
	public void onEvent(EventDispatcher.Event event) {
		switch (event.id) {
		case EVENT_FOCUS_SUCCESS:
			if (event.cacheHit && focusUsers != null) {
				for (FocusUser info : focusUsers) {
					// event.tag is compared as an Integer, so it matches only when it holds the
					// same int uid boxed.
					if (Integer.valueOf(info.mUid).equals(event.tag)) {
						focusUsers.remove(info);
						// Leaving right after remove ends the for-each before its iterator could
						// throw ConcurrentModificationException.
						break;
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (null != focusUsers && focusUsers.size() != 0)
				updateFocusUsers(focusUsers);
			break;
		}
		// Returns true for every message, so the handler treats all messages as handled.
		return true;
	}
	
	public interface FocusUserListener {
		void onTalentUsersLoaded(boolean success, ArrayList<FocusUser> users);
	}

}
