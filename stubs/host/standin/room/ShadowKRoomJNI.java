package standin.room;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.KRoomJNI;

import com.quavovo.hsing.utils.ApiUrls;

import standin.audio.ShadowOpusEncoderJNI;
import standin.proto.Gateway;

/**
 * Stand-in for the room natives of the app's protocol library (KRoomJNI in libproto-jni): joining
 * and leaving a room, chat, roles, kicks and the owner's settings go to the room server through
 * this user's RoomLink; the getters read the room as the link last saw it; the results come back
 * through ProtoInterface.callbackProto as callback type 17 (and 18 for the mic queue), as the
 * native library calls it. The KTV server the app names (ApiUrls.ktvDomain) can't be had: the
 * room server's stand-in answers on the gateway host the app logged in through.
 */
@Implements(value = KRoomJNI.class, isInAndroidSdk = false)
public class ShadowKRoomJNI {
    private static volatile RoomLink link;
    private static final Map<String, String> props = new HashMap<String, String>();
    private static long joinedAt;

    /** This app's link to the room server, or null before the first join. */
    public static RoomLink link() {
        return link;
    }

    /** The app's join: (room server, uid, token, nick, avatar, room number, entry password). */
    @Implementation
    protected static void joinRoom(String server, int uid, String token, String nick, String avatar, int rid,
            String password) {
        if (link == null || link.uid != uid) {
            if (link != null) {
                link.stop();
            }
            link = new RoomLink(ApiUrls.gatewayDomain, uid, token, Gateway::callback);
        }
        // the singer's encoded voice goes out on this link, as the library sends it
        ShadowOpusEncoderJNI.network = (stream, packet, ts) -> link.send(stream, packet, packet.length, ts);
        joinedAt = System.currentTimeMillis();
        link.call("/kroom/join", "rid", rid, "passwd", password, "nick", nick, "avatar", avatar,
                "props", new JSONObject(props).toString());
        link.start();
    }

    @Implementation
    protected static boolean leaveRoom() {
        RoomLink l = link;
        if (l == null) {
            return false;
        }
        l.call("/kroom/leave");
        l.stop();
        return true;
    }

    @Implementation
    protected static int getMyUid() {
        return link == null ? 0 : link.uid;
    }

    @Implementation
    protected static void setProper(String name, String value) {
        props.put(name, value);
    }

    @Implementation
    protected static void setPropers() {
    }

    @Implementation
    protected static boolean setRole(int uid, int role) {
        return call("/kroom/role", "target", uid, "role", role);
    }

    @Implementation
    protected static boolean kickUser(int uid, int minutes, String password) {
        return call("/kroom/kick", "target", uid, "time", minutes);
    }

    @Implementation
    protected static boolean sendText(int toUid, String text) {
        return call("/kroom/text", "to", toUid, "msg", text);
    }

    /** Silence frames the player writes for each empty read of the voice queue. */
    @Implementation
    protected static int getTimeGap() {
        return 1;
    }

    @Implementation
    protected static int getBitRate() {
        return 64 * 1024;
    }

    /** What the library reports of the visit: the room, how long, and how much was heard. */
    @Implementation
    protected static String getReportContent() {
        RoomLink l = link;
        try {
            return new JSONObject().put("uid", l == null ? 0 : l.uid)
                    .put("ms", joinedAt == 0 ? 0 : System.currentTimeMillis() - joinedAt).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static void changeRoomName(String name) {
        call("/kroom/change", "name", name);
    }

    /** Intro and bulletin; a null one stays as it is. */
    @Implementation
    protected static void changeRoomInfo(String intro, String bulletin) {
        call("/kroom/change", "intro", intro, "bulletin", bulletin);
    }

    @Implementation
    protected static void changeRoomType(int type, String password) {
        call("/kroom/change", "type", type, "passwd", password);
    }

    @Implementation
    protected static String getUserInfo(int uid) {
        JSONObject user = link == null ? null : link.user(uid);
        return user == null ? "" : user.toString();
    }

    @Implementation
    protected static String getRoomInfo() {
        JSONObject info = link == null ? null : link.info();
        return info == null ? "" : info.toString();
    }

    @Implementation
    protected static String getOwner() {
        JSONObject owner = link == null ? null : link.owner();
        return owner == null ? "" : owner.toString();
    }

    @Implementation
    protected static String getUserList() {
        return users("users");
    }

    @Implementation
    protected static String getAdminList() {
        return users("admins");
    }

    @Implementation
    protected static String getBlackList() {
        return users("blacks");
    }

    @Implementation
    protected static String getVIPList() {
        return users("vips");
    }

    private static String users(String name) {
        try {
            return new JSONObject().put("users", link == null ? new JSONArray() : link.list(name)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean call(String path, Object... nameValues) {
        RoomLink l = link;
        return l != null && l.call(path, nameValues);
    }
}
