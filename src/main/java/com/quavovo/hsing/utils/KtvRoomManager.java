/*
 * Sends KTV room and hot-music requests to the server's index endpoint and turns each asynchronous
 * reply into a callback on every registered RoomListener. Each request method builds RequestParams
 * with the uid and token held by the application. It then calls HttpHelper2.request with this
 * object as the callback and an integer request type. onResult switches on that type to parse the
 * JSON and choose the listener method. The singleton keeps one listener list for all requests. A
 * successful hot-room reply is also written to a file, which notifyCachedHotRooms reads back
 * without a network call.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request-type codes are passed to HttpHelper2.request and switched on in onResult: 0 stats
 * report, 1 create, 2 hot rooms, 3 search, 4 delete, 5 limit check, 6 hot music, 7 picture update,
 * 8 my rooms. A new request needs a matching case in onResult, because the switch has no default
 * and an unmatched reply produces no callback.
 */
public class KtvRoomManager implements HttpHelper2.ResultCallback {

    private static KtvRoomManager instance;
    /**
     * Shared by every request, so each listener hears all replies, not only those for requests it
     * started.
     */
    private ArrayList<RoomListener> listeners = new ArrayList<>();

    private KtvRoomManager() {

    }

    /**
     * Double-checked creation. The outer check avoids taking the lock once the instance exists,
     * and the inner check stops two threads that both saw null from each building one.
     */
    public static KtvRoomManager getInstance() {
        if (instance == null) {
            synchronized (KtvRoomManager.class) {
                if (instance == null) instance = new KtvRoomManager();
            }
        }
        return instance;
    }

    public void addListener(RoomListener l) {
        // A listener already present is not added again, so it receives one callback per reply.
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(RoomListener l) {
        // Removing a listener that was never added does nothing.
        listeners.remove(l);
    }

    public void createRoom(String name, String passwd, File file) {
        // Access type 1 means an open room. Any non-null password, even an empty string, makes it
        // type 2.
        int accessType = 1;
        if (passwd != null) {
            accessType = 2;
        }
        RequestParams params = new RequestParams();
        // uid and token are read from the application when the call is made, not when the manager
        // is created.
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("name", name);
        params.put("access_type", accessType);
        params.put("passwd", passwd);
        // A null or non-existent picture file is left out, and the room is still created without a
        // picture.
        if (file != null) {
            try {
                if (file.exists()) {
                    params.put("pic", file);
                }
            } catch (FileNotFoundException e) {
                // A FileNotFoundException from put is only printed, so the request still goes out
                // without the picture.
                e.printStackTrace();
            }
        }
        // Unlike the other requests, the action is carried in the URL query string rather than in
        // the params. The request is a POST, which carries the optional picture file.
        HttpHelper2.request(ApiUrls.indexUrl + "?action=KTV.CreateRoom", HttpHelper2.HttpMethod.POST, params, this, 1, null);
    }

    /**
     * When the reply succeeds, onResult saves it to disk, and notifyCachedHotRooms reads that copy
     * back.
     */
    public void requestHotRooms() {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.HotRoom");
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 2, null);
    }

    /**
     * Looks up one room by id. Listeners get onRoomSearched with a null room when the reply holds
     * no rinfo object.
     */
    public void searchRoom(int rid) {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.SearchRoom");
        params.put("rid", rid);
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 3, null);
    }

    /**
     * Listeners get onRoomDeleted with the server status code as errno. errno is 0 when the HTTP
     * status is not 200 or the body is not valid JSON.
     */
    public void deleteRoom(int rid) {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.DeleteRoom");
        params.put("rid", rid);
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 4, null);
    }

    public void updateRoomPic(int rid, File file) {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.UpdateRoomPic");
        params.put("rid", rid);
        if (file != null) {
            try {
                if (file.exists()) {
                    params.put("pic", file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The request is sent even when no file was attached. Its reply comes back as request type
        // 7.
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, this, 7, null);
    }

    /**
     * Asks for the user's room-creation limit, which arrives through onLimitChecked with a limit
     * of 0 on any failure.
     */
    public void checkLimit() {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.CheckLimit");
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 5, null);
    }

    /**
     * Pages hot music 20 songs at a time, starting at offset start.
     */
    public void requestHotMusic(int start) {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "HotMusic");
        params.put("start", start);
        params.put("length", 20);
        // The offset travels as the tag so that onHotMusicLoaded can report which page arrived.
        // For example, start 40 is the third page of 20.
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 6, Integer.valueOf(start));
    }

    /**
     * Fetches the rooms the user created and the rooms the user manages, delivered as two separate
     * lists in onMyRoomsLoaded.
     */
    public void requestMyRooms() {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.GetMyRoom");
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 8, null);
    }

    public void reportVisit(String data) {
        postAction("KTVStat.vreport", data);
    }

    public void reportRoom(String data) {
        postAction("KTVStat.room_report", data);
    }

    /**
     * Shared by both stats reports. The reply comes back as request type 0, which onResult
     * ignores.
     */
    private void postAction(String action, String data) {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", action);
        params.put("data", data);
        // The network label is added only when an active network is found. Otherwise the report
        // goes out without it.
        CompositeKey ck = NetworkUtils.getActiveNetwork();
        if (ck != null) {
            params.put("network", ck.label);
        }
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, this, 0, null);
    }

    /**
     * Replays the last hot-room reply saved by onResult case 2 through onCachedHotRoomsLoaded.
     * success stays false and rooms stays null when the file text is empty or is not a successful
     * JSON response.
     */
    public void notifyCachedHotRooms() {
        boolean success = false;
        ArrayList<KRoom> rooms = null;
        String fileName = FileUtils.getDownloadDir() + "/ktv_hot_room_file";
        File dataFile = new File(fileName);
        String data = FileUtils.readFileToString(dataFile);
        if (!data.isEmpty()) {
            try {
                JSONObject jObj = new JSONObject(data);
                success = JsonResponseUtils.isSuccess(jObj);
                if (success) {
                    JSONArray rArray = JsonResponseUtils.getResponseArray(jObj);
                    // rooms stays null rather than empty when the response holds no array.
                    if (rArray != null) {
                        rooms = new ArrayList<>();
                        int length = rArray.length();
                        for (int i = 0; i < length; i++) {
                            rooms.add(KRoom.parseToKRoom(rArray.getJSONObject(i)));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Listeners are called synchronously on the thread that runs this method.
        for (RoomListener l : listeners) {
            l.onCachedHotRoomsLoaded(success, rooms);
        }
    }

    @Override
    public void onResult(int statusCode, String data, int requestType, Object tag) {
        // Every case except 0 starts with default failure values and notifies listeners even when
        // the HTTP status is not 200 or the JSON does not parse, so a failed request still reaches
        // them.
        switch (requestType) {
            // Stats reports need no reply handling, so no listener is called.
            case 0:
                break;
            case 1: {
                boolean success = false;
                int errno = 0;
                KRoom kRoom = null;
                // Any status other than 200 skips parsing, so listeners get success false, errno 0
                // and a null room.
                if (statusCode == 200) {
                    try {
                        JSONObject jObj = new JSONObject(data);
                        success = JsonResponseUtils.isSuccess(jObj);
                        // errno is read whether or not the call succeeded, so listeners see the
                        // server's code on failure as well.
                        errno = JsonResponseUtils.getStatusCode(jObj);
                        // response_data and rinfo are both optional here. A reply without them
                        // still reports its success flag, with a null room.
                        if (jObj.has("response_data")) {
                            JSONObject dataObj = jObj.getJSONObject("response_data");
                            if (dataObj.has("rinfo")) {
                                JSONObject kRoomObj = dataObj.getJSONObject("rinfo");
                                kRoom = KRoom.parseToKRoom(kRoomObj);
                                // Whatever roles the reply carried are replaced by a single entry
                                // for the current uid with role code 500. The creator therefore
                                // appears in the room without another request.
                                List<KRoom.RolesBean> roles = new ArrayList<>();
                                KRoom.RolesBean role = new KRoom.RolesBean();
                                //房主
                                role.setRole(String.valueOf(500));
                                role.setUid(String.valueOf(HSingApplication.getInstance().getUid()));
                                roles.add(role);
                                kRoom.setRoles(roles);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (RoomListener l : listeners) {
                    l.onRoomCreated(success, errno, kRoom);
                }
            }
            break;
            case 2: {
                boolean success = false;
                ArrayList<KRoom> rooms = null;
                // On any status other than 200, listeners get success false and null rooms, and
                // the cache file is left untouched.
                if (statusCode == 200) {
                    try {
                        JSONObject jObj = new JSONObject(data);
                        success = JsonResponseUtils.isSuccess(jObj);
                        if (success) {
                            //缓存热门房间列表
                            String fileName = FileUtils.getDownloadDir() + "/ktv_hot_room_file";
                            FileUtils.writeLine(new File(fileName), data, false);
                            JSONArray rArray = JsonResponseUtils.getResponseArray(jObj);
                            if (rArray != null) {
                                rooms = new ArrayList<>();
                                int length = rArray.length();
                                for (int i = 0; i < length; i++) {
                                    rooms.add(KRoom.parseToKRoom(rArray.getJSONObject(i)));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (RoomListener l : listeners) {
                    l.onHotRoomsLoaded(success, rooms);
                }
            }
            break;
            case 3: {
                boolean success = false;
                KRoom kRoom = null;
                if (statusCode == 200) {
                    try {
                        JSONObject jObj = new JSONObject(data);
                        success = JsonResponseUtils.isSuccess(jObj);
                        if (success) {
                            JSONObject rJObj = JsonResponseUtils.getResponseObject(jObj);
                            if (rJObj != null) {
                                // optJSONObject yields null for a missing rinfo, so a successful
                                // search can report success true with a null room.
                                JSONObject kRoomObj = rJObj.optJSONObject("rinfo");
                                if (kRoomObj != null) kRoom = KRoom.parseToKRoom(kRoomObj);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (RoomListener l : listeners) {
                    l.onRoomSearched(success, kRoom);
                }
            }
            break;
            case 4: {
                boolean success = false;
                int errno = 0;
                if (statusCode == 200) {
                    try {
                        JSONObject jObj = new JSONObject(data);
                        errno = JsonResponseUtils.getStatusCode(jObj);
                        success = JsonResponseUtils.isSuccess(jObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (RoomListener l : listeners) {
                    l.onRoomDeleted(success, errno);
                }
            }
            break;
            case 5: {
                boolean success = false;
                int limit = 0;
                if (statusCode == 200) {
                    try {
                        JSONObject jObj = new JSONObject(data);
                        success = JsonResponseUtils.isSuccess(jObj);
                        if (success) {
                            JSONObject rJObj = JsonResponseUtils.getResponseObject(jObj);
                            // optInt yields 0 when limited is absent.
                            limit = rJObj.optInt("limited");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error resets both values, so listeners see failure with a limit
                        // of 0.
                        success = false;
                        limit = 0;
                    }
                }
                for (RoomListener l : listeners) {
                    l.onLimitChecked(success, limit);
                }
            }
            break;
            case 6: {
                boolean success = false;
                ArrayList<Song> songs = null;
                if (statusCode == 200) {
                    // All locally stored songs are loaded once, before parsing, so they can be
                    // matched against the hot list below.
                    ArrayList<Song> allSongs = SongDao.getInstance(HSingApplication.getInstance()).getAllSongs();
                    int allSongLen = allSongs.size();
                    try {
                        JSONObject jObj = new JSONObject(data);
                        success = JsonResponseUtils.isSuccess(jObj);
                        if (success) {
                            songs = new ArrayList<>();
                            JSONObject responseObj = jObj.getJSONObject("response_data");
                            JSONArray playSongArray = responseObj.getJSONArray("list");
                            int len = playSongArray.length();

                            //默认为未下载状态
                            for (int i = 0; i < len; i++) {
                                Song song = Song.parseToSong(playSongArray.getJSONObject(i));
                                song.setDownloadState(0);
                                songs.add(song);
                            }
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //标记本地已缓存歌曲
                    if (songs != null) {
                        // The nested scan compares song ids and stops at the first match, setting
                        // the download state to 1. For example, 20 hot songs against 500 local
                        // songs take at most 10,000 comparisons.
                        int songLen = songs.size();
                        for (int i = 0; i < songLen; i++) {
                            for (int j = 0; j < allSongLen; j++) {
                                if (songs.get(i).getSongId() == allSongs.get(j).getSongId()) {
                                    songs.get(i).setDownloadState(1);
                                    break;
                                }
                            }
                        }
                    }
                }
                for (RoomListener l : listeners) {
                    // The tag is cast back to the Integer that requestHotMusic passed in, then
                    // unboxed to the start offset.
                    l.onHotMusicLoaded(success, songs, (Integer) tag);
                }
            }
            break;
            case 7: {
                boolean success = false;
                int errno = 0;
                if (statusCode == 200) {
                    try {
                        JSONObject jObj = new JSONObject(data);
                        success = JsonResponseUtils.isSuccess(jObj);
                        errno = JsonResponseUtils.getStatusCode(jObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (RoomListener l : listeners) {
                    // No room is parsed from this reply, so listeners always receive a null room
                    // here.
                    l.onRoomPicUpdated(success, errno, null);
                }
            }
            break;
            case 8: {
                boolean success = false;
                ArrayList<KRoom> creators = null;
                ArrayList<KRoom> managers = null;
                if (statusCode == 200) {
                    try {
                        JSONObject jObj = new JSONObject(data);
                        success = JsonResponseUtils.isSuccess(jObj);
                        // Each entry of the creator and manager arrays becomes a KRoom, in the
                        // order the server lists them.
                        if (success) {
                            creators = new ArrayList<>();
                            managers = new ArrayList<>();
                            JSONObject dataObj = jObj.getJSONObject("response_data");
                            JSONArray creatorArray = dataObj.getJSONArray("creator");
                            JSONArray managerArray = dataObj.getJSONArray("manager");
                            int creatorLen = creatorArray.length();
                            int managerLen = managerArray.length();
                            for (int i = 0; i < creatorLen; i++) {
                                creators.add(KRoom.parseToKRoom(creatorArray.getJSONObject(i)));
                            }
                            for (int i = 0; i < managerLen; i++) {
                                managers.add(KRoom.parseToKRoom(managerArray.getJSONObject(i)));
                            }
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Any other status reports a failure with no lists.
                for (RoomListener l : listeners) {
                    l.onMyRoomsLoaded(success, creators, managers);
                }
            }
            break;
        }
    }

    /**
     * Every method is called from onResult or notifyCachedHotRooms, on the thread that runs them.
     */
    public interface RoomListener {
        /**
         * 删除房间回调
         *
         * @param success 是否成功
         * @param errno   错误码
         */
        void onRoomDeleted(boolean success, int errno);

        /**
         * 创建房间回调
         *
         * @param success 是否成功
         * @param errno   错误码
         * @param kRoom   房间模型
         */
        void onRoomCreated(boolean success, int errno, KRoom kRoom);

        /**
         * 搜索房间回调
         *
         * @param success 是否成功
         * @param kRoom   房间模型
         */
        void onRoomSearched(boolean success, KRoom kRoom);

        /**
         * 热门房间列表回调
         *
         * @param success 是否成功
         * @param rooms   热门房间列表
         */
        void onHotRoomsLoaded(boolean success, ArrayList<KRoom> rooms);

        /**
         * 热点歌曲列表回调
         *
         * @param success 是否成功
         * @param songs   歌曲列表
         * @param start   起始位置
         */
        void onHotMusicLoaded(boolean success, ArrayList<Song> songs, int start);

        /**
         * 我的房间列表回调
         *
         * @param success  是否成功
         * @param creators 我创建的房间列表
         * @param managers 我管理的房间列表
         */
        void onMyRoomsLoaded(boolean success, ArrayList<KRoom> creators, ArrayList<KRoom> managers);

        /**
         * 检查创建房间数量限制回调
         *
         * @param success 是否成功
         * @param limit   限制数量
         */
        void onLimitChecked(boolean success, int limit);

        /**
         * 更新房间封面（图片）回调
         *
         * @param success 是否成功
         * @param errno   错误码
         * @param kRoom   房间模型
         */
        void onRoomPicUpdated(boolean success, int errno, KRoom kRoom);

        /**
         * 缓存的热门房间列表回调
         *
         * @param success 是否成功
         * @param rooms   热门房间列表
         */
        void onCachedHotRoomsLoaded(boolean success, ArrayList<KRoom> rooms);
    }
}
