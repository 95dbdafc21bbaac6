/*
 * Keeps the current user's followed, fan, friend and blocked user ids in four in-memory lists,
 * restored from JSON cached in AppPrefs and refreshed from the server. Each public request method
 * builds RequestParams with the session uid and token and sends it through HttpHelper2 with a
 * numeric command; all replies come back to onResult, which switches on that command to update the
 * lists, persist raw list JSON and post EventDispatcher events. Follow and unfollow requests go
 * through FocusTask and UnfocusTask on TaskExecutors, carrying caller data in a Bundle tag that
 * onResult unpacks. Lists change only after a 200 reply, plus a success flag for the single-user
 * actions.
 */
package com.quavovo.hsing.utils;

import JNI.pack.IMInterface;

import android.os.Bundle;
import android.text.TextUtils;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendManager implements ResultCallback {
    /**
     * Four uid lists; every method here that reads them locks the list's own monitor and holds at
     * most one list lock at a time, and newly added ids are put at index 0 so the newest comes
     * first.
     */
    private Vector<Integer> focusUids = new Vector();//关注，粉丝，朋友，拉黑UID
    private Vector<Integer> fansUids = new Vector();
    private Vector<Integer> friendUids = new Vector();
    private Vector<Integer> blackUids = new Vector();

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * manager to another thread.
     */
    private static volatile FriendManager instance = null;

    /**
     * The first null check skips the lock once the instance exists; the second, inside the class
     * lock, stops two threads that both saw null from creating two managers.
     */
    public static FriendManager getInstance() {
        if (instance == null) {
            synchronized (FriendManager.class) {
                if (instance == null) {
                    instance = new FriendManager();
                }
            }
        }
        return instance;
    }

    private FriendManager() {
    }


    /**
     * 初始化，从缓存重获取数据
     */
    public void loadCache() {

        // Each cached JSON is parsed the same way as a server reply and appended to whatever the
        // list already holds, so a second call without clearAll would add each cached uid again.
        ArrayList<Integer> cacheList = parseUidList(getFocusListJson());
        if (cacheList != null && !cacheList.isEmpty()) {
            synchronized (focusUids) {
                focusUids.addAll(cacheList);
            }
        }

        cacheList = parseUidList(getFansListJson());
        if (cacheList != null && !cacheList.isEmpty()) {
            synchronized (fansUids) {
                fansUids.addAll(cacheList);
            }
        }

        cacheList = parseUidList(getFriendsListJson());
        if (cacheList != null && !cacheList.isEmpty()) {
            synchronized (friendUids) {
                friendUids.addAll(cacheList);
            }
        }

        cacheList = parseUidList(getBlackListJson());
        if (cacheList != null && !cacheList.isEmpty()) {
            synchronized (blackUids) {
                blackUids.addAll(cacheList);
            }
        }
    }

    /**
     * 是否关注了
     *
     * @param uid
     * @return
     */
    public boolean isFocused(int uid) {
        synchronized (focusUids) {
            return focusUids.contains(uid);
        }
    }

    public boolean isFriend(int uid) {
        synchronized (friendUids) {
            return friendUids.contains(uid);
        }
    }

    public boolean isBlack(int uid) {
        synchronized (blackUids) {
            return blackUids.contains(uid);
        }
    }

    /**
     * Returns true only when the uid was newly added to the followed list; with isFriend set it is
     * also added to the friend list, whether or not it was already followed.
     */
    private boolean addFocus(int uid, boolean isFriend) {
        boolean r = false;
        if (isFriend) {
            addFriend(uid);
        }
        synchronized (focusUids) {
            if (!focusUids.contains(uid)) {
                // Index 0 puts the newest follow first, the order getFocusUids then returns.
                focusUids.add(0, uid);
                r = true;
            }
        }
        return r;
    }

    /**
     * Unfollowing also drops the uid from friends, so the friend list never keeps a uid after it
     * leaves the followed list here.
     */
    private void removeFocus(int uid) {
        synchronized (focusUids) {
            if (focusUids.contains(uid)) {
                // The cast to Object picks remove(Object) by value; an int would call remove(int)
                // and delete by position instead.
                focusUids.remove((Object) uid);
            }
        }
        removeFriend(uid);
    }

    private boolean addFriend(int uid) {
        boolean r = false;
        synchronized (friendUids) {
            if (!friendUids.contains(uid)) {
                friendUids.add(0, uid);
                r = true;
            }
        }
        return r;
    }

    private void removeFriend(int uid) {
        synchronized (friendUids) {
            if (friendUids.contains(uid)) {
                friendUids.remove((Object) uid);
            }
        }
    }

    /**
     * Blocking first runs removeFocus, so a blocked uid also leaves the followed and friend lists;
     * returns true only when it was newly added to the block list.
     */
    private boolean addBlack(int uid) {
        boolean r = false;
        removeFocus(uid);
        synchronized (blackUids) {
            if (!blackUids.contains(uid)) {
                blackUids.add(0, uid);
                r = true;
            }
        }
        return r;
    }

    private void removeBlack(int uid) {
        synchronized (blackUids) {
            if (blackUids.contains(uid)) {
                blackUids.remove((Object) uid);
            }
        }
    }

    /**
     * 拉黑某人
     *
     * @param uid
     */
    public void addBlackList(int uid) {
        // Only sends the request; the block list changes in onResult command 5 after the server
        // reports success.
        RequestParams param = new RequestParams();
        param.put("action", "AddBlackList");
        param.put("peerUid", uid);
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());
        // Command 5 routes the reply to the block branch of onResult, and the uid is passed as the
        // tag so that branch knows whom to add.
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, param, this, 5, uid);
    }

    /**
     * 结束拉黑
     *
     * @param uid
     */
    public void removeBlackList(int uid) {
        RequestParams param = new RequestParams();
        param.put("action", "DelBlackList");
        param.put("peerUid", uid);
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());
        // Command 6 with the uid as tag; onResult removes it from the block list only on success.
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, param, this, 6, uid);
    }

    /**
     * 异步请求列表
     *
     * @param listType
     */
    public void refreshListAsync(final int listType) {
        // listType uses the same numbers as the fetch commands: 1 followed, 2 fans, 3 friends, 4
        // blocked; any other value makes the task do nothing.
        TaskExecutors.getInstance().executeLong(new ListFetchTask(this, listType));
    }

    /**
     * 请求粉丝列表
     */
    protected void fetchFanList() {
        RequestParams param = new RequestParams();
        param.put("action", "GetFanList");
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());
        // Command 2 is the only list fetch whose reply posts an event (305), both on success and
        // on network failure.
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, param, this, 2, null);
    }

    /**
     * 请求关注列表
     */
    protected void fetchFocusList() {
        RequestParams param = new RequestParams();
        param.put("action", "GetFocusList");
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());
        // No tag is needed, since the whole followed list in the reply replaces the local one.
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, param, this, 1, null);
    }

    /**
     * 请求朋友列表
     */
    protected void fetchFriendList() {
        RequestParams param = new RequestParams();
        param.put("action", "GetFriendList");
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, param, this, 3, null);
    }

    /**
     * 请求黑名单列表
     */
    protected void fetchBlackList() {
        RequestParams param = new RequestParams();
        param.put("action", "GetBlackList");
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, param, this, 4, null);
    }

    @Override
    public void onResult(int status, String rspdata, int cmd, Object tag) {
        // Called by HttpHelper2 for each request sent with this manager as callback; cmd is the
        // number chosen by the sender and tag the object it passed, a boxed uid for commands 5 and
        // 6 or a Bundle for 7 and 8.
        Event event = null;
        ArrayList<Integer> uidList = null;
        switch (cmd) {
            case 1://关注列表
                // On any status other than 200 the local list and cache are left unchanged and no
                // event is posted.
                if (status == 200) {
                    uidList = parseUidList(rspdata);
                    if (uidList != null && uidList.size() > 0) {
                        // Replaces rather than merges, so ids missing from the server reply
                        // disappear from the local list.
                        focusUids.clear();
                        focusUids.addAll(uidList);
                        saveFocusListJson(rspdata);
                    } else {
                        focusUids.clear();
                        // An empty or unparseable reply clears the list and stores an empty
                        // string, so loadCache later restores nothing.
                        saveFocusListJson("");
                    }
                }
                break;
            case 2://粉丝列表
                // The event is created before the status check because it is posted in both
                // outcomes.
                event = new Event(305);
                if (status == 200) {
                    uidList = parseUidList(rspdata);
                    if (uidList != null && uidList.size() > 0) {
                        fansUids.clear();
                        fansUids.addAll(uidList);
                        saveFansListJson(rspdata);
                    } else {
                        fansUids.clear();
                        saveFansListJson("");
                    }
                    // cacheHit marks a successful fetch here, netInvalid a failed one; listeners
                    // can then read the list with getFansUids.
                    event.cacheHit = true;
                    EventDispatcher.getInstance().post(event);
                } else {
                    event.netInvalid = true;
                    EventDispatcher.getInstance().post(event);
                }
                break;
            case 3://朋友列表
                if (status == 200) {
                    uidList = parseUidList(rspdata);
                    if (uidList != null && uidList.size() > 0) {
                        friendUids.clear();
                        friendUids.addAll(uidList);
                        saveFriendsListJson(rspdata);
                    } else {
                        friendUids.clear();
                        saveFriendsListJson("");
                    }
                }
                break;
            case 4://黑名单列表
                if (status == 200) {
                    uidList = parseUidList(rspdata);
                    if (uidList != null && uidList.size() > 0) {
                        blackUids.clear();
                        blackUids.addAll(uidList);
                        saveBlackListJson(rspdata);
                    } else {
                        blackUids.clear();
                        saveBlackListJson("");
                    }
                }
                break;
            case 5://拉黑了某人
                try {
                    if (status == 200) {
                        JSONObject jobj = new JSONObject(rspdata);
                        // Event 3301 is posted before the uid is added, so a listener that reads
                        // isBlack at once may still see false.
                        if (JsonResponseUtils.isSuccess(jobj)) {
                            event = new Event(3301);
                            EventDispatcher.getInstance().post(event);
                            // The tag was boxed from an int in addBlackList, so unboxing gets the
                            // same uid back.
                            addBlack((Integer) tag);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6://结束拉黑了
                try {
                    if (status == 200) {
                        JSONObject jobj = new JSONObject(rspdata);
                        if (JsonResponseUtils.isSuccess(jobj)) {
                            event = new Event(3302);
                            EventDispatcher.getInstance().post(event);
                            removeBlack((Integer) tag);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7://关注了谁
                // The Bundle built in sendFocus carries eventId, arg1 (the caller's payload) and
                // arg2 (the followed uid); the event gets the caller's id and echoes the payload
                // and uid back.
                Bundle bundle = (Bundle) tag;
                event = new Event(bundle.getInt("eventId"));
                event.payload = bundle.getInt("arg1");
                event.request = bundle.getInt("arg2");
                int singerUid = (Integer) event.request;
                if (status == 200) {
                    try {
                        JSONObject responseJson = new JSONObject(rspdata);
                        boolean success = JsonResponseUtils.isSuccess(responseJson);
                        JSONObject jresultData = JsonResponseUtils.getResponseObject(responseJson);
                        // Both the envelope success flag and a true "result" inside the response
                        // object are needed before any local state changes.
                        if (success && jresultData.optBoolean("result")) {
                            event.cacheHit = true;
                            // A type of 1 in the reply also puts the uid in the friend list.
                            boolean isFriend = jresultData.optInt("type") == 1 ? true : false;
                            // added is false when the uid was already followed, so the fan count
                            // and the follow notice are skipped on a repeat follow.
                            boolean added = addFocus(singerUid, isFriend);
                            if (added) {
                                notifyFocused(singerUid);
                                //关注成功之后粉丝数加1
                                int fansNum = UserInfoManager.getInstance().updateFansNum(singerUid, true);
                                event.response = fansNum;
                            } else {
                                // With no count change the current fan count is taken from the
                                // cached user, or 0 when the user is not cached.
                                UserInfo user = UserInfoManager.getInstance().getCachedUser(singerUid);
                                if (user == null) {
                                    event.response = 0;
                                } else {
                                    event.response = user.fansNum;
                                }
                            }
                            event.tag = singerUid;
                            // 更新chat session
                            ArrayList<SessionItem> hiseesionList = SessionStore.getInstance(HSingApplication.getInstance()).getHiSessions();
                            if (null != hiseesionList) {
                                for (SessionItem item : hiseesionList) {
                                    if (item.mUid == singerUid) {
                                        int sessionId = SessionStore.getInstance(HSingApplication.getInstance()).setHiFlag(singerUid, true);
                                        SessionStore.getInstance(HSingApplication.getInstance()).refreshSystemSession(sessionId);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        event.parseError = true;
                    }
                } else {
                    // Every path of this case posts the event exactly once, with cacheHit,
                    // parseError or netInvalid telling listeners which outcome happened.
                    event.netInvalid = true;
                }
                EventDispatcher.getInstance().post(event);
                break;
            case 8://取消关注了谁
                bundle = (Bundle) tag;
                // Same Bundle layout as command 7, built in sendUnfocus.
                event = new Event(bundle.getInt("eventId"));
                event.payload = bundle.getInt("arg1");
                event.request = bundle.getInt("arg2");
                singerUid = (Integer) event.request;
                if (status == 200) {
                    try {
                        JSONObject jobj = new JSONObject(rspdata);
                        // getBoolean throws when response_data is missing or not a boolean, which
                        // lands in the parseError branch.
                        if (JsonResponseUtils.isSuccess(jobj) && jobj.getBoolean("response_data")) {
                            event.cacheHit = true;
                            removeFocus(singerUid);
                            // The fan count is decreased only after the server confirms, and the
                            // new value becomes the event response.
                            int fansNum = UserInfoManager.getInstance().updateFansNum(singerUid, false);
                            event.response = fansNum;
                            event.tag = singerUid;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        event.parseError = true;
                    }
                } else {
                    event.netInvalid = true;
                }
                EventDispatcher.getInstance().post(event);
                break;
            case 9:
                // Reply to registerFocus; no event is posted for this command.
                if (status == 200) {
                    try {
                        JSONObject responseJson = new JSONObject(rspdata);
                        boolean success = JsonResponseUtils.isSuccess(responseJson);
                        JSONObject jresultData = JsonResponseUtils.getResponseObject(responseJson);
                        if (success && jresultData.optBoolean("result")) {
                            // optString yields an empty string when star_uids is missing, and
                            // parsing that as an array throws, so nothing is followed.
                            JSONArray singerUids = new JSONArray(jresultData.optString("star_uids"));
                            if (singerUids != null && singerUids.length() > 0) {
                                for (int index = 0; index < singerUids.length(); index++) {
                                    int uid = singerUids.getInt(index);
                                    addFocus(uid, false);
                                    // Unlike command 7, the notice is sent even when addFocus
                                    // finds the uid already followed; notifyFocused still skips
                                    // uids already messaged the same day.
                                    notifyFocused(uid);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    public ArrayList<Integer> getFriendUids() {
        // Copies under the list lock, so the caller gets a snapshot it can iterate while other
        // threads change the list.
        ArrayList<Integer> uids = new ArrayList<Integer>();
        synchronized (friendUids) {
            uids.addAll(friendUids);
        }
        return uids;
    }

    public ArrayList<Integer> getFocusUids() {
        ArrayList<Integer> uids = new ArrayList<Integer>();
        synchronized (focusUids) {
            uids.addAll(focusUids);
        }
        return uids;
    }

    public ArrayList<Integer> getFansUids() {
        ArrayList<Integer> uids = new ArrayList<Integer>();
        synchronized (fansUids) {
            uids.addAll(fansUids);
        }
        return uids;
    }

    /**
     * 清除所有数据
     */
    public void clearAll() {
        // Only the in-memory lists are emptied; the JSON stored in AppPrefs is kept, so loadCache
        // would bring it back.
        friendUids.clear();
        blackUids.clear();
        focusUids.clear();
        fansUids.clear();
    }

    /**
     * 注册的时候调用关注接口
     * @param singerUids
     */
    public void registerFocus(String singerUids) {
        // singerUids is sent as the caller's string unchanged; the uids the server reports as
        // followed come back in command 9.
        RequestParams params = new RequestParams();
        params.put("action", "FocusInReg");
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());
        params.put("singerUids", singerUids);
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, this, 9, null);
    }

    /**
     * 关注
     *
     * @param singerUid
     * @param eventId
     */
    public void focus(int singerUid, int eventId) {
        // Passes a payload of 0, so listeners get 0 back as the event payload.
        focusAsync(singerUid, eventId, 0);
    }

    public void focusAsync(int singerUid, int eventId, int payload) {
        // The request is built on the long-task executor; the reply still comes through onResult
        // command 7.
        TaskExecutors.getInstance().executeLong(new FocusTask(this, singerUid, eventId, payload));
    }

    final void sendFocus(int singerUid, int eventId, int payload) {
        RequestParams params = new RequestParams();
        params.put("action", "FocusExt");
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());
        params.put("singerUid", singerUid);
        // The tag carries what onResult needs to rebuild the caller's event, since the reply
        // itself has only the response body.
        Bundle tag = new Bundle();
        tag.putInt("eventId", eventId);
        tag.putInt("arg1", payload);
        tag.putInt("arg2", singerUid);
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, this, 7, tag);
    }

    /**
     * 取消关注
     *
     * @param singerUid
     * @param eventId
     */
    public void unfocus(int singerUid, int eventId) {
        unfocusAsync(singerUid, eventId, 0);
    }

    public void unfocusAsync(int singerUid, int eventId, int payload) {
        TaskExecutors.getInstance().executeLong(new UnfocusTask(this, singerUid, eventId, payload));
    }

    public void sendUnfocus(int singerUid, int eventId, int payload) {
        RequestParams param = new RequestParams();
        param.put("action", "UnFocus");
        param.put("uid", "" + HSingApplication.getInstance().getUid());
        param.put("token", "" + HSingApplication.getInstance().getToken());
        param.put("singerUid", singerUid);
        Bundle tag = new Bundle();
        tag.putInt("eventId", eventId);
        tag.putInt("arg1", payload);
        tag.putInt("arg2", singerUid);
        // Command 8 sends the reply to the unfollow branch of onResult.
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, param, this, 8, tag);
    }

    private ArrayList<Integer> parseUidList(String respData) {
        // Returns null for a null or empty string; on a JSON error it returns the ids parsed
        // before the error, which may be an empty list.
        if (TextUtils.isEmpty(respData)) return null;
        ArrayList<Integer> uidList = new ArrayList<Integer>();
        try {
            JSONObject jobj = new JSONObject(respData);
            JSONArray jarray = jobj.getJSONArray("response_data");
            for (int i = 0; i < jarray.length(); ++i) {
                // Each array entry is read as a string and parsed, so both numeric and quoted ids
                // are accepted.
                uidList.add(Integer.parseInt(jarray.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uidList;
    }


    private void notifyFocused(int focusUid) {
        // Spaces around the uid keep a search from matching inside a longer id: in a stored string
        // " 5  12 ", searching " 1 " finds nothing, while " 12 " matches.
        String uidStr = " " + focusUid + " ";
        String uids = "";
        // When the stored day is not today, the day's lists of notified uids and liked ids are
        // reset and today's time is saved before this uid is recorded.
        if (!DateFormatUtils.isSameDay(AppPrefs.getInstance().getLong2("key_last_day", 0L))) {
            AppPrefs.getInstance().putString2("key_focused_uid", "");
            AppPrefs.getInstance().putString2("key_liked_sid", "");
            AppPrefs.getInstance().putLong2("key_last_day", System.currentTimeMillis());
        } else {
            uids = AppPrefs.getInstance().getString2("key_focused_uid", "");
            int pos = uids.indexOf(uidStr);
            // The uid was already notified today, so no second message is sent.
            if (pos >= 0) return;
        }
        uids += uidStr;
        AppPrefs.getInstance().putString2("key_focused_uid", uids);
        JSONObject object = new JSONObject();
        String contents = UserInfoManager.getInstance().getCurrentUser().nick + " "
                + HSingApplication.getInstance().getString(R.string.focus_you);
        try {
            object.put("name", UserInfoManager.getInstance().getCurrentUser().nick);
            object.put("body", HSingApplication.getInstance().getString(R.string.focus_you));
            object.put("subtype", "focus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message goes to the followed user with the current user's nick followed by the
        // follow string, plus a JSON object holding the name, body and subtype "focus".
        IMInterface.talkto(focusUid, 103, contents, object.toString());
    }


    /**
     * Each list's raw reply JSON is stored under its own AppPrefs key and read back by loadCache;
     * an empty string means nothing is cached.
     */
    public String getFocusListJson() {
        return AppPrefs.getInstance().getString2("focus_uid_list_json", "");
    }

    public void saveFocusListJson(String json) {
        AppPrefs.getInstance().putString2("focus_uid_list_json", json);
    }

    public String getFansListJson() {
        return AppPrefs.getInstance().getString2("fans_uid_list_json", "");
    }

    public void saveFansListJson(String json) {
        AppPrefs.getInstance().putString2("fans_uid_list_json", json);
    }

    public String getFriendsListJson() {
        return AppPrefs.getInstance().getString2("friends_uid_list_json", "");
    }

    public void saveFriendsListJson(String json) {
        AppPrefs.getInstance().putString2("friends_uid_list_json", json);
    }

    private String getBlackListJson() {
        return AppPrefs.getInstance().getString2("black_uid_list_json", "");
    }

    private void saveBlackListJson(String json) {
        AppPrefs.getInstance().putString2("black_uid_list_json", json);
    }

}
