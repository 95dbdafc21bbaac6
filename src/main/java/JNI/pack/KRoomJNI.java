/*
 * Static bridge to native room methods, plus wrappers that turn the native JSON strings into model
 * objects with Gson. The single-object reads (user, room info, owner) return null when native code
 * gives null or an empty string. The list reads parse a JSON object, take its "users" field and
 * return null when that fails. fillRoomInfo builds on loadRoomInfo by letting the loaded info
 * initialize itself from a KRoom.
 */
package JNI.pack;

import com.google.gson.Gson;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KRoomJNI {
	public static native void joinRoom(String socketProUrl, int kRoomType,
			String pwd, String roomId, String token, int roomType,
			String avatarUrl);
	public static native boolean leaveRoom();
	public static native int getMyUid();
	public static native void setProper(String prop, String val);
	public static native void setPropers();
	public static native void changeMyInfo(int level, String diamond,
			String name, int type);
	public static native boolean setRole(int uid, int role);
	public static native boolean kickUser(int uid, int kickTime, String pwd);
	public static native boolean sendText(int toUid, String text);
	public static native int getTimeGap();
	public static native int getBitRate();
	public static native String getReportContent();
	
	public static native void changeRoomName(String roomName);
	public static native void changeRoomInfo(String userNum, String mediaInfo);
	public static native void changeRoomType(int roomType, String pwd);
	private static native String getUserInfo(int uid);
	/**
	 * A null or empty string from native code skips parsing. A parsed user whose uid is 0 is also
	 * turned into null, so a returned user always has a nonzero uid. For example, JSON that parses
	 * to uid 0 gives null, while uid 42 gives that user.
	 */
	public static KRoomUserInfo getRoomUser(int uid) {
		KRoomUserInfo userInfo = null;
		String jsonLen = getUserInfo(uid);
		// A new Gson is built on each call; the other readers in this class do the same.
		Gson gson = new Gson();
		if (jsonLen != null && !jsonLen.equals("")) {
			userInfo = gson.fromJson(jsonLen, KRoomUserInfo.class);
			if (userInfo != null && userInfo.getUid() == 0) {
				userInfo = null;
			}
		}
		return userInfo;
	}
	
	private native static String getRoomInfo();
	/**
	 * Returns null when native code gives null or an empty string; otherwise it returns whatever
	 * Gson builds from the text.
	 */
	public static KRoomInfo loadRoomInfo() {
		String roomInfoStr = getRoomInfo();
		Gson gson = new Gson();
		KRoomInfo roomInfo = null;
		if (roomInfoStr != null && !roomInfoStr.equals("")) {
			roomInfo = gson.fromJson(roomInfoStr, KRoomInfo.class);
		}
		return roomInfo;
	}
	/**
	 * When no info is loaded, it returns null without touching room. Otherwise initKRoomInfo(room)
	 * runs on the loaded object before that object is returned.
	 */
	public static KRoomInfo fillRoomInfo(KRoom room) {
		KRoomInfo roomInfo = loadRoomInfo();
		if (roomInfo != null) {
			roomInfo.initKRoomInfo(room);
		}
		return roomInfo;
	}
	
	private native static String getOwner();
	/**
	 * Uses the same null-or-empty rule as loadRoomInfo; unlike getRoomUser, it makes no uid check
	 * on the owner.
	 */
	public static KRoomUserInfo getOwnerInfo() {
		String info = getOwner();
		Gson gson = new Gson();
		KRoomUserInfo owner = null;
		if (info != null && !info.equals("")) {
			owner = gson.fromJson(info, KRoomUserInfo.class);
		}
		return owner;
	}
	
	private native static String getUserList();
	private native static String getAdminList();
	private native static String getBlackList();
	private native static String getVIPList();
	
	/**
	 * The native text must be a JSON object whose "users" field holds the array; a parse failure
	 * is printed and gives null. getVipUsers and getBlackUsers follow the same steps with their
	 * own native source and type token, and all three tokens describe List<KRoomUserInfo>.
	 */
	public static List<KRoomUserInfo> getAdminUsers() {
		String users = getAdminList();
		Gson gson = new Gson();
		List<KRoomUserInfo> list = null;
		try {
			JSONObject json = new JSONObject(users);
			list = gson.fromJson(json.getString("users"),new KRoomAdminListType().getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Same steps as getAdminUsers, but reading the native VIP list.
	 */
	public static List<KRoomUserInfo> getVipUsers() {
		String users = getVIPList();
		Gson gson = new Gson();
		List<KRoomUserInfo> list = null;
		try {
			JSONObject json = new JSONObject(users);
			list = gson.fromJson(json.getString("users"),new KRoomVipListType().getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Same steps as getAdminUsers, but reading the native black list.
	 */
	public static List<KRoomUserInfo> getBlackUsers() {
		String users = getBlackList();
		Gson gson = new Gson();
		List<KRoomUserInfo> list = null;
		try {
			JSONObject json = new JSONObject(users);
			list = gson.fromJson(json.getString("users"),new KRoomBlackListType().getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
