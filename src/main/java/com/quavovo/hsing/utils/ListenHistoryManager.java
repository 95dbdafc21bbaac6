/*
 * Handles listen history, new-listener counts, music permission checks and purchases through one
 * singleton. Each request goes to ApiUrls.indexUrl with the user's uid and token, plus a flag
 * (1–5) and an extra object. onResult uses these to pick the parser and rebuild the context. Every
 * registered listener receives every result, so listeners must filter by songId, position or from
 * themselves. The first page of each history list is cached to a file, and notifyCachedListeners
 * replays the "my" cache before the network answers.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manager is its own ResultCallback, so the flag passed to HttpHelper2.request is the only way
 * onResult tells the five request kinds apart.
 */
public class ListenHistoryManager implements ResultCallback {

    public interface ListenHistoryListener {
        public void onListenHistoryLoaded(boolean netStatus, int todayCount, int totalCount,
                ArrayList<ListenerItem> items);

        public void onMyListenHistory(int todayCount, int totalCount, boolean netStatus,
                long lastDataTime, ArrayList<ListenerItem> items);

        public void onSongListenHistory(final int songId, int todayCount, int totalCount,
                boolean netStatus, long lastDataTime, ArrayList<ListenerItem> items);

        public void onNewListenNum(boolean netStatus, int unreadNum, int flag);

        public void onPermissionChecked(boolean netStatus, boolean permited, int position, int from);

        public void onBuyMusicResult(boolean netStatus, boolean result, int position, int from);
    }

    private static ListenHistoryManager instance;

    /**
     * Creates the instance lazily, with a null check inside and outside the class lock, so
     * concurrent first calls share one object.
     */
    public static ListenHistoryManager getInstance() {

        if (instance == null) {
            synchronized (ListenHistoryManager.class) {
                if (instance == null) {
                    instance = new ListenHistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * The registered receivers; every response is fanned out to all of them in registration order.
     */
    private ArrayList<ListenHistoryListener> listeners;

    private ListenHistoryManager() {
        listeners = new ArrayList<ListenHistoryListener>();
    }

    public void addListener(ListenHistoryListener listener) {
        // Adding an already-registered listener does nothing, so it is never notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ListenHistoryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replays the cached first page of the user's own history through onListenHistoryLoaded.
     * Status is true only if at least one entry has user info. Counts default to 0 when the keys
     * are absent. A parse error is logged, and listeners still get status false with whatever
     * items were parsed before it.
     */
    public void notifyCachedListeners() {
        File dir = FileUtils.getDownloadCacheDir();
        // This file name is the one onResult writes for flag 1, so a cache exists only after a
        // successful first-page fetch.
        File cacheFile = new File(dir, "my_song_listener_list");
        String response = FileUtils.readFileToString(cacheFile);
        boolean status = false;
        String todayCount = "0", totalCount = "0";
        ArrayList<ListenerItem> files = new ArrayList<ListenerItem>();
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("today_num")) {
                todayCount = json.getString("today_num");
            }
            if (json.has("total_num")) {
                totalCount = json.getString("total_num");
            }
            JSONArray historyArray = json.getJSONArray("listen_his");

            int count = historyArray.length();
            for (int i = 0; i < count; i++) {
                ListenerItem listener = ListenerItem.parseListenerFromJson(historyArray.getJSONObject(i));
                if (listener.getUserinfo() != null)
                    files.add(listener);
            }

            if (files.size() > 0) {
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (ListenHistoryListener listener : listeners) {
            listener.onListenHistoryLoaded(status, Integer.valueOf(todayCount), Integer.valueOf(totalCount), files);
        }
    }

    /**
     * lastTime 0 asks for the first page and omits last_time. Otherwise it is the paging cursor
     * that onResult previously reported as lastDataTime.
     */
    public void requestListenHistory(long lastTime) {
        RequestParams params = new RequestParams();
        params.put("action", "getMyListenHis");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        if (lastTime != 0) {
            params.put("last_time", lastTime);
        }

        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, this,
                1, lastTime);
    }

    public void requestSongListenHistory(int songId, long lastTime) {
        RequestParams params = new RequestParams();
        params.put("songId", songId);
        params.put("action", "getSongListenHis");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        if (lastTime != 0) {
            params.put("last_time", lastTime);
        }

        Bundle extras = new Bundle();
        extras.putLong("lastReqTime", lastTime);
        extras.putInt("songId", songId);
        // A Bundle carries both the cursor and the songId, so flag 2 can report which song the
        // result belongs to.
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, this,
                2, extras);

    }

    public void requestNewListenNum(int flag) {
        RequestParams params = new RequestParams();
        params.put("action", "getMyNewListenNum");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        // The caller's flag travels as the extra and comes back unchanged in onNewListenNum.
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, this,
                5, flag);
    }

    public void checkPermission(int musicid, int position, int from) {
        // When offline, this closes any loading dialog and shows a toast. No request is made and
        // listeners get no callback.
        if (!NetworkUtils.isNetworkConnected()) {
            LoadingDialog2.dismiss();
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("action", "MyMusic.checkPermission");
        params.put("musicid", musicid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        Bundle extras = new Bundle();
        extras.putInt("from", from);
        extras.putInt("position", position);

        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, this,
                3, extras);
    }

    /**
     * type is sent to the server and also kept in extras. onResult needs it to decide whether the
     * remaining amount is a balance or a ticket count.
     */
    public void buyMusic(int musicid, int type, int position, int from) {
        if (!NetworkUtils.isNetworkConnected()) {
            LoadingDialog2.dismiss();
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("action", "MyMusic.buyMusic");
        params.put("musicid", musicid);
        params.put("type", type);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        Bundle extras = new Bundle();
        extras.putInt("from", from);
        extras.putInt("position", position);
        extras.putInt("type", type);
        HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, this,
                4, extras);
    }

    @Override
    public void onResult(int returnCode, String response, int flag,
            Object extra) {
        try {

            // Any non-200 reply closes the loading dialog and returns without notifying listeners.
            // Only purchases (flag 4) and permission checks (flag 3) show a toast.
            if (returnCode != 200) {
                LoadingDialog2.dismiss();
                if (flag == 4) {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.buy_in_failure_retry);
                } else if (flag == 3) {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.net_time_out_retry);
                }
                return;
            }

            JSONObject json = new JSONObject(response);
            JSONObject data = null;
            // data stays null when response_data is absent; the branches below read it only when
            // status is true.
            if (json.has("response_data"))
                data = json.getJSONObject("response_data");
            boolean status = JsonResponseUtils.isSuccess(json);

            switch (flag) {
                case 1: { // my listen history
                    long time = (Long) extra;
                    JSONArray historyArray = null;
                    ArrayList<ListenerItem> files = new ArrayList<ListenerItem>();
                    String todayCount = "0", totalCount = "0";
                    // The cursor starts at the request time. After the loop it holds the
                    // listen_time of the last array entry, even one dropped for missing user info.
                    // For example, entries timed 1700, 1650 and 1600 yield 1600.
                    long lastReqTime = time;
                    if (status) {

                        if (data.has("today_num")) {
                            todayCount = data.getString("today_num");
                        }
                        if (data.has("total_num")) {
                            totalCount = data.getString("total_num");
                        }
                        historyArray = data.getJSONArray("listen_his");

                        historyArray.toString();
                        // Only a non-empty first page (request time 0) is cached, so later pages
                        // never replace the cached list.
                        if (lastReqTime == 0 && historyArray != null && historyArray.length() > 0) {
                            File dir = FileUtils.getDownloadCacheDir();
                            File cacheFile = new File(dir, "my_song_listener_list");
                            FileUtils.writeLine(cacheFile, data.toString(), false);
                        }
                        int count = historyArray.length();
                        for (int i = 0; i < count; i++) {
                            ListenerItem item = ListenerItem.parseListenerFromJson(historyArray.getJSONObject(i));
                            lastReqTime = Long.valueOf(item.getListen_time());
                            if (item.getUserinfo() != null) {
                                files.add(item);
                            }
                        }
                    }
                    for (ListenHistoryListener listener : listeners) {
                        // Counts arrive as strings and are parsed here; without data they stay
                        // "0".
                        listener.onMyListenHistory(Integer.valueOf(todayCount), Integer.valueOf(totalCount),
                                status, lastReqTime, files);
                    }
                    break;
                }
                case 2: { // listen history of one song
                    Bundle bundle = (Bundle) extra;
                    long time = bundle.getLong("lastReqTime");
                    int songId = bundle.getInt("songId");
                    JSONArray historyArray = null;
                    ArrayList<ListenerItem> files = new ArrayList<ListenerItem>();
                    String todayCount = "0", totalCount = "0";
                    long lastReqTime = time;
                    if (status) {

                        if (data.has("today_num")) {
                            todayCount = data.getString("today_num");
                        }
                        if (data.has("total_num")) {
                            totalCount = data.getString("total_num");
                        }
                        historyArray = data.getJSONArray("listen_his");

                        historyArray.toString();
                        // This cache file is shared across songs, so it holds the first page of
                        // whichever song was fetched last.
                        if (lastReqTime == 0 && historyArray != null && historyArray.length() > 0) {
                            File dir = FileUtils.getDownloadCacheDir();
                            File cacheFile = new File(dir, "this_song_listener_list");
                            FileUtils.writeLine(cacheFile, data.toString(), false);
                        }
                        int count = historyArray.length();
                        for (int i = 0; i < count; i++) {
                            ListenerItem item = ListenerItem.parseListenerFromJson(historyArray.getJSONObject(i));
                            lastReqTime = Long.valueOf(item.getListen_time());
                            if (item.getUserinfo() != null) {
                                files.add(item);
                            }
                        }
                    }

                    for (ListenHistoryListener listener : listeners) {
                        listener.onSongListenHistory(songId, Integer.valueOf(todayCount),
                                Integer.valueOf(totalCount), status, lastReqTime, files);
                    }
                    break;
                }
                case 3: { // permission check
                    Bundle extras = (Bundle) extra;
                    int from = extras.getInt("from");
                    int position = extras.getInt("position");
                    int permit = 0;
                    // Only a permission value of exactly 1 counts as permitted. A failed status or
                    // a missing key reports false.
                    if (status && data.has("permission")) {
                        permit = data.getInt("permission");
                    }

                    for (ListenHistoryListener listener : listeners) {
                        listener.onPermissionChecked(status, permit == 1, position, from);
                    }
                    break;
                }
                case 4: { // buy music
                    Bundle extras = (Bundle) extra;
                    int from = extras.getInt("from");
                    int position = extras.getInt("position");
                    int type = extras.getInt("type");

                    boolean result = false;
                    if (status) {
                        String msg = data.optString("msg");
                        // result becomes true only when msg equals "success"; any other message
                        // leaves it false while status stays true.
                        if (msg.equals("success")) {
                            result = true;

                            if (data.has("remain")) {
                                int num = data.getInt("remain");
                                UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
                                // type 1 stores the remaining amount as balance, and any other
                                // type stores it as the music ticket count. The updated user is
                                // saved either way.
                                if (type == 1) {
                                    userInfo.balance = num;
                                } else {
                                    userInfo.mMusicTicketNum = num;
                                }
                                UserInfoManager.getInstance().saveUserInfo(userInfo);
                            }
                        }

                    } else {
                        // On a failed status, the toast appends the server's response_status code,
                        // for example "(1002)" after the buy-failure text.
                        int code = json.getJSONObject("response_status").getInt("code");
                        String msg = HSingApplication.getInstance().getString(R.string.buy_in_failure) + "("
                                + code + ")";
                        ToastUtils.show(HSingApplication.getInstance(), msg);
                    }

                    for (ListenHistoryListener listener : listeners) {
                        listener.onBuyMusicResult(status, result, position, from);
                    }
                    break;
                }
                case 5: { // new listener count
                    int num = 0;
                    if (status && data.has("unread_num")) {
                        // unread_num is read as a string and parsed; it stays 0 when status fails
                        // or the key is missing.
                        num = Integer.valueOf(data.getString("unread_num"));
                    }

                    for (ListenHistoryListener listener : listeners) {
                        listener.onNewListenNum(status, num, (Integer) extra);
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            // A malformed body skips every callback for this request, so listeners waiting on it
            // receive nothing.
            e.printStackTrace();
        }
    }
}
