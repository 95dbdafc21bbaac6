package standin.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.RoomState.Room;
import standin.server.StandInServer.Request;
import standin.server.State.Account;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

/**
 * The singing-room part of the stand-in server: the KTV.* index.php actions (hot rooms, search, my
 * rooms, create, cover, delete, the creation limit, reports) and the room server that the room
 * natives' stand-in (standin.room) talks to on the gateway host under /kroom/: members, roles, chat,
 * the mic queue and the singer's voice frames relayed to the listeners. Every /kroom/ call answers
 * like /kroom/poll: the caller's pending events (callback JSON of types 17 and 18), the voice frames
 * for it, and the room as the caller sees it when it changed since the version the caller has.
 */
final class Rooms {

    /** A member in a room now: the profile the link gave, what waits for it, the frames for it. */
    private static final class Member {
        int uid;
        JSONObject profile;
        List<JSONObject> events = new ArrayList<JSONObject>();
        List<JSONObject> voice = new ArrayList<JSONObject>();
    }

    /** What a room has while people are in it: members, the mic queue, its version. */
    private static final class Live {
        final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
        final List<JSONObject> queue = new ArrayList<JSONObject>();
        int version = 1;
        int frames;
    }

    private final StandInServer server;
    private final State state;
    private final RoomState rooms;
    private final Map<Integer, Live> live = new HashMap<Integer, Live>();
    /** The room each uid is in now. */
    private final Map<Integer, Integer> where = new HashMap<Integer, Integer>();
    private int nextItem = 1;

    Rooms(StandInServer server) {
        this.server = server;
        this.state = server.state;
        this.rooms = server.state.rooms;
    }

    void register() {
        server.on("act:KTV.HotRoom", r -> withUser(r, me -> ok(hotRooms(me))));
        server.on("act:KTV.SearchRoom", r -> withUser(r, me -> {
            Room room = rooms.byRid(r.getInt("rid", 0));
            return ok(room == null ? new JSONObject() : new JSONObject().put("rinfo", kroom(room, me)));
        }));
        server.on("act:KTV.GetMyRoom", r -> withUser(r, me -> {
            JSONArray creator = new JSONArray();
            JSONArray manager = new JSONArray();
            for (Room room : rooms.rooms) {
                if (room.owner == me.uid) {
                    creator.put(kroom(room, me));
                } else if (room.roleOf(me.uid) == 400) {
                    manager.put(kroom(room, me));
                }
            }
            return ok(new JSONObject().put("creator", creator).put("manager", manager));
        }));
        // Everyone may own one room: 0 may create, 2 owns one already.
        server.on("act:KTV.CheckLimit", r -> withUser(r, me -> ok(new JSONObject().put("limited", owned(me) != null ? 2 : 0))));
        server.on("act:KTV.CreateRoom", r -> withUser(r, me -> createRoom(r, me)));
        server.on("act:KTV.UpdateRoomPic", r -> withUser(r, me -> {
            Room room = rooms.byRid(r.getInt("rid", 0));
            if (room == null || room.owner != me.uid || !r.files.containsKey("pic")) {
                return fail(403, "not the owner");
            }
            room.picUrl = savePicture(room.rid, r.files.get("pic"));
            changed(room);
            return ok(new JSONObject().put("pic_url", room.picUrl));
        }));
        server.on("act:KTV.DeleteRoom", r -> withUser(r, me -> {
            Room room = rooms.byRid(r.getInt("rid", 0));
            if (room == null || room.owner != me.uid) {
                return fail(403, "not the owner");
            }
            Live l = live.remove(room.rid);
            for (int uid : l == null ? new ArrayList<Integer>() : new ArrayList<Integer>(l.members.keySet())) {
                where.remove(uid);
            }
            rooms.rooms.remove(room);
            server.save();
            return ok(true);
        }));
        server.on("act:KTVStat.vreport", r -> withUser(r, me -> ok(true)));
        server.on("act:KTVStat.room_report", r -> withUser(r, me -> ok(true)));

        server.on("gateway:/kroom/join", r -> link(r, me -> join(me, r)));
        server.on("gateway:/kroom/leave", r -> link(r, me -> leave(me.uid)));
        server.on("gateway:/kroom/poll", r -> link(r, me -> voiceIn(me, r)));
        server.on("gateway:/kroom/text", r -> link(r, me -> text(me, r)));
        server.on("gateway:/kroom/role", r -> link(r, me -> setRole(me, r.getInt("target", 0), r.getInt("role", 0))));
        server.on("gateway:/kroom/kick", r -> link(r, me -> kick(me, r.getInt("target", 0), r.getInt("time", 0))));
        server.on("gateway:/kroom/change", r -> link(r, me -> change(me, r)));
        server.on("gateway:/kroom/mic/join", r -> link(r, me -> micJoin(me, r)));
        server.on("gateway:/kroom/mic/remove", r -> link(r, me -> micRemove(me, r.getInt("item", 0))));
        server.on("gateway:/kroom/mic/leave", r -> link(r, me -> micLeave(me.uid)));
        server.on("gateway:/kroom/mic/start", r -> link(r, me -> micStart(me, r.getInt("item", 0), r.getInt("time", 0))));
        server.on("gateway:/kroom/mic/sync", r -> link(r, me -> tell(me.uid, mic(703))));
    }

    private interface Action {
        Object run(Account me) throws Exception;
    }

    private Object withUser(Request r, Action action) throws Exception {
        Account me = state.byUid(r.getInt("uid", 0));
        if (me == null || me.token == null || !me.token.equals(r.get("token"))) {
            return fail(10001, "token invalid");
        }
        return action.run(me);
    }

    // ---- index.php actions ----

    private JSONArray hotRooms(Account me) throws JSONException {
        List<Room> list = new ArrayList<Room>(rooms.rooms);
        list.sort((a, b) -> a.rid - b.rid);
        list.sort((a, b) -> online(b) - online(a));
        JSONArray array = new JSONArray();
        for (Room room : list) {
            array.put(kroom(room, me));
        }
        return array;
    }

    private Room owned(Account me) {
        for (Room room : rooms.rooms) {
            if (room.owner == me.uid) {
                return room;
            }
        }
        return null;
    }

    private Object createRoom(Request r, Account me) throws JSONException {
        String name = r.get("name") == null ? "" : r.get("name").trim();
        if (owned(me) != null) {
            return fail(409, "one room each");
        }
        if (name.isEmpty()) {
            return fail(400, "name missing");
        }
        Room room = new Room();
        room.rid = rooms.nextRid++;
        room.owner = me.uid;
        room.rname = name;
        room.type = r.getInt("access_type", 1) == 2 ? 2 : 1;
        room.passwd = room.type == 2 && r.get("passwd") != null ? r.get("passwd") : "";
        if (r.files.containsKey("pic")) {
            room.picUrl = savePicture(room.rid, r.files.get("pic"));
        }
        rooms.rooms.add(room);
        server.save();
        return ok(new JSONObject().put("rinfo", kroom(room, me)));
    }

    private String savePicture(int rid, byte[] picture) {
        String path = "/kroom/" + rid + "-" + Integer.toHexString(java.util.Arrays.hashCode(picture)) + ".jpg";
        state.files.put(path, Base64.getEncoder().encodeToString(picture));
        return server.url("", path);
    }

    /** A room as the lists show it to me: my role, and the members who enter without the password. */
    private JSONObject kroom(Room room, Account me) throws JSONException {
        int role = room.roleOf(me.uid);
        JSONArray roles = new JSONArray().put(new JSONObject().put("uid", String.valueOf(room.owner)).put("role", "500"));
        for (Map.Entry<Integer, Integer> e : room.roles.entrySet()) {
            if (e.getValue() != 2000) {
                roles.put(new JSONObject().put("uid", String.valueOf(e.getKey())).put("role", String.valueOf(e.getValue())));
            }
        }
        return new JSONObject().put("rid", room.rid).put("type", room.type).put("owner", room.owner)
                .put("rname", room.rname).put("users", online(room)).put("pic_url", room.picUrl)
                .put("intro", room.intro).put("bulletin", room.bulletin).put("total", room.limit)
                .put("passwd", role >= 400 && role <= 500 ? room.passwd : "").put("role", role).put("roles", roles);
    }

    private int online(Room room) {
        Live l = live.get(room.rid);
        return l == null ? 0 : l.members.size();
    }

    // ---- the room server ----

    /** Runs a room call for the link's user, then answers with what waits for that user. */
    private Object link(Request r, Action action) throws Exception {
        Account me = state.byUid(r.getInt("uid", 0));
        if (me == null || me.token == null || !me.token.equals(r.get("token"))) {
            return new JSONObject().put("error", 401);
        }
        action.run(me);
        JSONObject answer = new JSONObject();
        Integer rid = where.get(me.uid);
        Live l = rid == null ? null : live.get(rid);
        Member m = l == null ? null : l.members.get(me.uid);
        List<JSONObject> events = drainOffline(me.uid);
        if (m == null) {
            return answer.put("events", array(events)).put("in", false);
        }
        events.addAll(m.events);
        answer.put("in", true).put("events", array(events)).put("voice", array(m.voice));
        m.events.clear();
        m.voice.clear();
        if (r.getInt("version", 0) != l.version) {
            answer.put("version", l.version).put("room", snapshot(rooms.byRid(rid), l, me.uid));
        }
        return answer;
    }

    /** Events for someone who isn't in a room any more (a refused join, a kick). */
    private final Map<Integer, List<JSONObject>> offline = new HashMap<Integer, List<JSONObject>>();

    private List<JSONObject> drainOffline(int uid) {
        List<JSONObject> events = offline.remove(uid);
        return events == null ? new ArrayList<JSONObject>() : events;
    }

    private static JSONArray array(List<JSONObject> items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }

    private Object join(Account me, Request r) throws JSONException {
        leave(me.uid);
        int rid = r.getInt("rid", 0);
        Room room = rooms.byRid(rid);
        int role = room == null ? 10 : room.roleOf(me.uid);
        Live l = room == null ? null : live.get(rid);
        String refused = room == null ? "404 no such room"
                : room.type == 2 && (role < 300 || role > 500) && !room.passwd.equals(r.get("passwd")) ? "4 wrong password"
                : l != null && l.members.size() >= room.limit ? "788 room full" : null;
        if (refused != null) {
            offline(me.uid, room(601).put("roomId", rid).put("rescode", Integer.parseInt(refused.split(" ")[0]))
                    .put("reason", refused.substring(refused.indexOf(' ') + 1)));
            return null;
        }
        if (l == null) {
            live.put(rid, l = new Live());
        }
        Member m = new Member();
        m.uid = me.uid;
        m.profile = new JSONObject().put("nick", r.get("nick") == null ? me.nick : r.get("nick"))
                .put("avatar", r.get("avatar") == null ? me.headImg : r.get("avatar"))
                .put("props", r.get("props") == null ? new JSONObject() : new JSONObject(r.get("props")));
        l.members.put(me.uid, m);
        where.put(me.uid, rid);
        l.version++;
        m.events.add(room(600).put("roomId", rid));
        JSONObject users = room(606).put("users", users(room, l));
        for (Member other : l.members.values()) {
            if (other != m) {
                other.events.add(room(603).put("user", user(room, me.uid)));
            }
            other.events.add(users);
        }
        return null;
    }

    /** Leaves the room the uid is in: its songs leave the queue, the others hear it. */
    private Object leave(int uid) throws JSONException {
        Integer rid = where.remove(uid);
        Live l = rid == null ? null : live.get(rid);
        if (l == null) {
            return null;
        }
        Room room = rooms.byRid(rid);
        JSONObject gone = room(602).put("user", user(room, uid));
        micLeave(uid);
        l.members.remove(uid);
        l.version++;
        if (l.members.isEmpty()) {
            live.remove(rid);
            return null;
        }
        toAll(l, mic(603).put("uid", uid));
        toAll(l, gone);
        toAll(l, room(606).put("users", users(room, l)));
        return null;
    }

    private Object voiceIn(Account me, Request r) throws JSONException {
        Live l = liveOf(me.uid);
        if (l == null || r.get("frames") == null) {
            return null;
        }
        JSONObject head = l.queue.isEmpty() ? null : l.queue.get(0);
        JSONArray frames = new JSONArray(r.get("frames"));
        for (int i = 0; i < frames.length(); i++) {
            JSONObject frame = frames.getJSONObject(i);
            // only the singer at the head of the queue, once started, is heard
            if (head == null || head.getInt("uid") != me.uid || head.getJSONObject("propers").getInt("start") != 1
                    || frame.getInt("stream") != head.getInt("id")) {
                continue;
            }
            l.frames++;
            for (Member other : l.members.values()) {
                if (other.uid != me.uid && other.voice.size() < 1000) {
                    other.voice.add(frame);
                }
            }
        }
        return null;
    }

    private Object text(Account me, Request r) throws JSONException {
        Live l = liveOf(me.uid);
        Room room = roomOf(me.uid);
        if (l == null || room.roleOf(me.uid) == 2000) {
            return null;
        }
        // a line to everyone names nobody as its target
        int to = r.getInt("to", 0);
        JSONObject event = room(605).put("msg", r.get("msg")).put("from", user(room, me.uid))
                .put("to", to == 0 ? new JSONObject().put("uid", 0).put("nick", "") : user(room, to)).put("timestamp", (int) (System.currentTimeMillis() / 1000));
        for (Member other : l.members.values()) {
            if (other.uid != me.uid) {
                other.events.add(event);
            }
        }
        return null;
    }

    /** The owner sets and takes back admins and VIPs; the owner and admins mute and unmute guests. */
    private Object setRole(Account me, int target, int role) throws JSONException {
        Live l = liveOf(me.uid);
        Room room = roomOf(me.uid);
        if (l == null || state.byUid(target) == null || target == room.owner) {
            return null;
        }
        int mine = room.roleOf(me.uid);
        int theirs = room.roleOf(target);
        boolean allowed = mine == 500 ? role == 10 || role == 300 || role == 400 || role == 2000
                : mine == 400 && (role == 10 || role == 2000) && (theirs == 10 || theirs == 2000);
        if (!allowed) {
            return null;
        }
        int admins = 0;
        for (int r : room.roles.values()) {
            admins += r == 400 ? 1 : 0;
        }
        if (role == 400 && theirs != 400 && admins >= 5) {
            tell(me.uid, room(626).put("reason", 789));
            return null;
        }
        if (role == 10) {
            room.roles.remove(target);
        } else {
            room.roles.put(target, role);
        }
        server.save();
        l.version++;
        toAll(l, room(615).put("user", user(room, target)).put("role", role).put("admin", user(room, me.uid)));
        return null;
    }

    /** The owner or an admin puts a guest or VIP out of the room; only that user hears why. */
    private Object kick(Account me, int target, int minutes) throws JSONException {
        Room room = roomOf(me.uid);
        if (room == null || !room.equals(roomOf(target)) || room.roleOf(target) >= room.roleOf(me.uid)
                || room.roleOf(me.uid) < 400 || room.roleOf(me.uid) > 500) {
            return null;
        }
        JSONObject kicked = room(624).put("op", user(room, me.uid)).put("user", user(room, target)).put("time", minutes)
                .put("reason", "kicked out by " + state.byUid(me.uid).nick);
        leave(target);
        offline(target, kicked);
        return null;
    }

    /** The owner's room settings: name, intro, bulletin (each when given), entry type and password. */
    private Object change(Account me, Request r) throws JSONException {
        Room room = roomOf(me.uid);
        if (room == null || room.owner != me.uid) {
            return null;
        }
        if (r.get("name") != null) {
            room.rname = r.get("name");
        }
        if (r.get("intro") != null) {
            room.intro = r.get("intro");
        }
        if (r.get("bulletin") != null) {
            room.bulletin = r.get("bulletin");
        }
        if (r.get("type") != null) {
            room.type = r.getInt("type", 1) == 2 ? 2 : 1;
            room.passwd = room.type == 2 ? r.get("passwd") : "";
        }
        changed(room);
        return null;
    }

    private void changed(Room room) throws JSONException {
        server.save();
        Live l = live.get(room.rid);
        if (l != null) {
            l.version++;
            toAll(l, room(625));
        }
    }

    // ---- the mic queue ----

    private Object micJoin(Account me, Request r) throws JSONException {
        Live l = liveOf(me.uid);
        if (l == null) {
            return null;
        }
        JSONObject item = new JSONObject().put("id", nextItem++).put("uid", me.uid).put("song", r.getInt("song", 0))
                .put("propers", new JSONObject().put("start", 0).put("timeLong", r.getInt("time", 0))
                        .put("songName", r.get("name")).put("lyricUrl", r.get("lyric")));
        l.queue.add(item);
        l.version++;
        toAll(l, mic(701).put("kMicItem", item.toString()).put("order", l.queue.size() - 1));
        return null;
    }

    /** The singer, the owner or an admin takes an item off the queue. */
    private Object micRemove(Account me, int id) throws JSONException {
        Live l = liveOf(me.uid);
        Room room = roomOf(me.uid);
        for (Iterator<JSONObject> i = l == null ? new ArrayList<JSONObject>().iterator() : l.queue.iterator(); i.hasNext(); ) {
            JSONObject item = i.next();
            int role = room.roleOf(me.uid);
            if (item.getInt("id") == id && (item.getInt("uid") == me.uid || role == 400 || role == 500)) {
                boolean sang = l.queue.indexOf(item) == 0 && item.getJSONObject("propers").getInt("start") == 1;
                i.remove();
                l.version++;
                JSONObject report = new JSONObject().put("rid", room.rid).put("item", id).put("frames", sang ? l.frames : 0);
                l.frames = sang ? 0 : l.frames;
                toAll(l, mic(709).put("itemId", id).put("reportData", report.toString()));
                return null;
            }
        }
        return null;
    }

    private Object micLeave(int uid) throws JSONException {
        Live l = liveOf(uid);
        Account me = state.byUid(uid);
        for (JSONObject item : l == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(l.queue)) {
            if (item.getInt("uid") == uid) {
                micRemove(me, item.getInt("id"));
            }
        }
        return null;
    }

    /** The singer at the head of the queue begins: the song's length is set and everyone hears it. */
    private Object micStart(Account me, int id, int seconds) throws JSONException {
        Live l = liveOf(me.uid);
        JSONObject head = l == null || l.queue.isEmpty() ? null : l.queue.get(0);
        if (head == null || head.getInt("id") != id || head.getInt("uid") != me.uid) {
            return null;
        }
        head.getJSONObject("propers").put("start", 1).put("timeLong", seconds);
        l.frames = 0;
        l.version++;
        toAll(l, mic(704).put("itemId", id).put("time", seconds).put("propers", new JSONObject().put("start", 1)));
        return null;
    }

    // ---- what the members see ----

    private Live liveOf(int uid) {
        Integer rid = where.get(uid);
        return rid == null ? null : live.get(rid);
    }

    private Room roomOf(int uid) {
        Integer rid = where.get(uid);
        return rid == null ? null : rooms.byRid(rid);
    }

    private static JSONObject room(int method) throws JSONException {
        return new JSONObject().put("callback_type", 17).put("method", method);
    }

    private static JSONObject mic(int method) throws JSONException {
        return new JSONObject().put("callback_type", 18).put("method", method);
    }

    private Object tell(int uid, JSONObject event) {
        Live l = liveOf(uid);
        if (l != null) {
            l.members.get(uid).events.add(event);
        }
        return null;
    }

    private void offline(int uid, JSONObject event) {
        offline.computeIfAbsent(uid, k -> new ArrayList<JSONObject>()).add(event);
    }

    private static void toAll(Live l, JSONObject event) {
        for (Member m : l.members.values()) {
            m.events.add(event);
        }
    }

    /** A user as the room natives give one: the profile the link sent, else the account's. */
    private JSONObject user(Room room, int uid) throws JSONException {
        Account a = state.byUid(uid);
        Live l = live.get(room.rid);
        Member m = l == null ? null : l.members.get(uid);
        JSONObject props = m == null ? new JSONObject() : m.profile.getJSONObject("props");
        String nick = m != null ? m.profile.getString("nick") : a == null ? "" : a.nick;
        return new JSONObject().put("uid", uid).put("nick", nick).put("name", nick).put("role", room.roleOf(uid))
                .put("propers", new JSONObject().put("avatar", m != null ? m.profile.getString("avatar") : a == null ? "" : a.headImg)
                        .put("singerLv", props.optInt("singerLv")).put("singerTitleLv", props.optInt("singerTitleLv"))
                        .put("fansNum", props.optInt("fansNum")).put("zone", props.optString("zone", a == null ? "" : String.valueOf(a.zone)))
                        .put("sign", props.optString("sign", a == null ? "" : a.sign)));
    }

    private JSONArray users(Room room, Live l) throws JSONException {
        JSONArray users = new JSONArray();
        for (int uid : l.members.keySet()) {
            users.put(user(room, uid));
        }
        return users;
    }

    private JSONArray withRole(Room room, int role) throws JSONException {
        JSONArray users = new JSONArray();
        for (Map.Entry<Integer, Integer> e : room.roles.entrySet()) {
            if (e.getValue() == role) {
                users.put(user(room, e.getKey()));
            }
        }
        return users;
    }

    /** The room as a member's natives keep it: info, owner, members, role lists and the queue. */
    private JSONObject snapshot(Room room, Live l, int me) throws JSONException {
        int role = room.roleOf(me);
        JSONObject info = new JSONObject().put("roomId", room.rid).put("name", room.rname).put("limit", room.limit)
                .put("type", room.type).put("pic_url", room.picUrl).put("owner", room.owner)
                .put("propers", new JSONObject().put("intro", room.intro).put("bulletin", room.bulletin)
                        .put("passwd", role == 500 || role == 400 ? room.passwd : ""));
        return new JSONObject().put("info", info).put("owner", user(room, room.owner)).put("users", users(room, l))
                .put("admins", withRole(room, 400)).put("vips", withRole(room, 300)).put("blacks", withRole(room, 2000))
                .put("itemlist", array(l.queue));
    }
}
