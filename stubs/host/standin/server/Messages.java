package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.MessageState.Clan;
import standin.server.MessageState.Message;
import standin.server.MessageState.Position;
import standin.server.StandInServer.Request;
import standin.server.State.Account;

import static standin.server.StandInServer.array;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.rescode;

/**
 * The messages part of the stand-in server: the protocol library's messaging, group chat and
 * location services behind the gateway (a device posts with its session; what the other side
 * hears goes to it as it comes, on its waiting events call), and the index.php actions and api2 pages of clans, users,
 * follows, contacts and Facebook friends.
 */
final class Messages {

    /** Acknowledgement reasons: the receiver blocks the sender; no such user or group. */
    static final int BLOCKED = 403;
    static final int UNKNOWN = 404;

    private final StandInServer server;
    private final Accounts accounts;
    private final State state;
    private final MessageState im;

    Messages(StandInServer server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        this.state = server.state;
        this.im = server.state.im;
    }

    void register() {
        server.on("gateway:/events", this::events);
        server.on("gateway:/im/talkto", this::talkTo);
        server.on("gateway:/im/name", r -> {
            im.names.put(device(r), new JSONObject(r.get("json")).optString("name"));
            return new JSONObject();
        });
        server.on("gateway:/group/speak", this::speak);
        server.on("gateway:/locate/set", this::locate);
        server.on("gateway:/locate/query", this::nearby);
        server.on("act:getHotFamily", r -> clans(r, ""));
        server.on("act:searchFamily", r -> clans(r, r.get("str") == null ? "" : r.get("str")));
        server.on("act:applyFamily", this::applyFamily);
        server.on("act:acceptInFamily", this::acceptInFamily);
        server.on("family:/html/family/home_page.html", this::clanPage);
        server.on("act:GetIntriguedUserList", this::intriguing);
        server.on("act:SearchUser", this::searchUser);
        server.on("act:FocusExt", this::focus);
        server.on("act:UnFocus", r -> {
            Account me = accounts.signedIn(r);
            if (me == null) {
                return fail(10001, "token invalid");
            }
            me.focus.remove((Integer) r.getInt("singerUid", 0));
            return save(ok(true));
        });
        server.on("act:GetFocusList", r -> uids(r, 1));
        server.on("act:GetFanList", r -> uids(r, 2));
        server.on("act:GetFriendList", r -> uids(r, 3));
        server.on("act:GetBlackList", r -> uids(r, 4));
        server.on("act:AddBlackList", r -> blacklist(r, true));
        server.on("act:DelBlackList", r -> blacklist(r, false));
        server.on("api2:get_friend_by_mobile", this::contacts);
        server.on("api2:get_friend_by_fb", this::facebookFriends);
    }

    /**
     * The callbacks waiting for a session's user, handed on as they come: the answer waits up to
     * "wait" ms till there are some, or the session ends. A session's first call hears first that
     * its message link is up (3/1). Endpoints run holding the server, so the wait lets it go.
     */
    private Object events(Request r) throws Exception {
        String session = r.get("session");
        long until = System.currentTimeMillis() + r.getInt("wait", 0);
        JSONArray events = new JSONArray();
        Integer uid;
        while ((uid = accounts.uidOf(session)) != null) {
            if (im.linked.add(session)) {
                events.put(new JSONObject().put("callback_type", 3).put("method", 1).put("sub_type", 1));
            }
            List<String> waiting = im.outbox.remove(uid);
            for (String event : waiting == null ? new ArrayList<String>() : waiting) {
                events.put(new JSONObject(event));
            }
            long left = until - System.currentTimeMillis();
            if (events.length() > 0 || left <= 0) {
                break;
            }
            server.wait(left);
        }
        return new JSONObject().put("events", events);
    }

    /** Queues a callback for the user, and wakes the events call that waits for it. */
    private void send(int uid, JSONObject event) {
        List<String> waiting = im.outbox.get(uid);
        if (waiting == null) {
            im.outbox.put(uid, waiting = new ArrayList<String>());
        }
        waiting.add(event.toString());
        server.notifyAll();
    }

    private int device(Request r) {
        Integer uid = accounts.uidOf(r.get("session"));
        if (uid == null) {
            throw new IllegalStateException("no such session");
        }
        return uid;
    }

    private JSONObject save(JSONObject answer) {
        server.save();
        return answer;
    }

    private String nameOf(int uid) {
        Account a = state.byUid(uid);
        return im.names.containsKey(uid) ? im.names.get(uid) : a == null ? "" : a.nick;
    }

    // ---- the protocol library's services ----

    /** Routes one message: the receiver hears it (3/2), the sender hears the acknowledgement (3/3). */
    private Object talkTo(Request r) throws JSONException {
        int from = device(r);
        Message m = message(from, r);
        m.to = r.getInt("uid", 0);
        m.reason = state.byUid(m.to) == null ? UNKNOWN : im.blackOf(m.to).contains(from) ? BLOCKED : 0;
        if (m.reason == 0) {
            deliver(m, nameOf(from));
        }
        send(from, new JSONObject().put("callback_type", 3).put("method", 3).put("request_id", m.id).put("reason", m.reason));
        return save(new JSONObject().put("packet_id", m.id));
    }

    private Message message(int from, Request r) {
        Message m = new Message();
        m.id = im.nextPacket++;
        m.from = from;
        m.type = r.getInt("type", 0);
        m.body = r.get("body");
        m.info = r.get("info") == null ? "{}" : r.get("info");
        m.timestamp = System.currentTimeMillis();
        im.messages.add(m);
        return m;
    }

    /** The receiver hears it as online (sub_type 0) when it has a session, else as held offline (1). */
    private void deliver(Message m, String name) throws JSONException {
        send(m.to, new JSONObject().put("callback_type", 3).put("method", 2).put("type", m.type)
                .put("sub_type", accounts.online(m.to) ? 0 : 1).put("uid", m.from).put("name", name)
                .put("timestamp", m.timestamp).put("body", m.body).put("info", m.info));
    }

    /** A clan's members may speak in its group (gid = fid); the sender hears the result (11/14). */
    private Object speak(Request r) throws JSONException {
        int from = device(r);
        Message m = message(from, r);
        m.group = r.getInt("gid", 0);
        Clan clan = im.clan(m.group);
        m.reason = clan == null ? UNKNOWN : clan.members.contains(from) ? 0 : BLOCKED;
        // The result goes back with the request id; the phone hands it on as callback 11/14.
        return save(new JSONObject().put("request_id", m.id).put("reason", m.reason));
    }

    private Object locate(Request r) throws JSONException {
        Position p = new Position();
        p.lat = Double.parseDouble(r.get("lat"));
        p.lng = Double.parseDouble(r.get("lng"));
        p.sex = r.getInt("sex", 0);
        p.time = System.currentTimeMillis();
        im.positions.put(device(r), p);
        return save(new JSONObject());
    }

    /**
     * Users whose position is within the radius and age, of the gender asked (0 all, 1 male,
     * 2 female), nearest first, a page from the offset (7/2), then the end of the query (7/1, 2).
     * A query with no options set is an error (7/3).
     */
    private Object nearby(Request r) throws JSONException {
        int me = device(r);
        if (r.get("lat") == null) {
            send(me, new JSONObject().put("callback_type", 7).put("method", 3).put("result", 1));
            return new JSONObject();
        }
        double lat = Double.parseDouble(r.get("lat"));
        double lng = Double.parseDouble(r.get("lng"));
        int gender = r.getInt("gender", 0);
        long since = System.currentTimeMillis() - r.getInt("minutes", 0) * 60000L;
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Integer uid : im.positions.keySet()) {
            Position p = im.positions.get(uid);
            int distance = (int) distance(lat, lng, p.lat, p.lng);
            if (uid != me && distance <= r.getInt("radius", 0) && p.time >= since && (gender == 0 || gender == p.sex)) {
                found.add(new JSONObject().put("uid", (int) uid).put("distance", distance).put("refresh_time", (int) (p.time / 1000)));
            }
        }
        found.sort(Comparator.comparingInt(o -> o.optInt("distance")));
        int from = Math.min(r.getInt("offset", 0), found.size());
        List<JSONObject> page = found.subList(from, Math.min(found.size(), from + r.getInt("count", 20)));
        send(me, new JSONObject().put("callback_type", 7).put("method", 2).put("result", 0).put("user_list", array(page)));
        send(me, new JSONObject().put("callback_type", 7).put("method", 1).put("sub_type", 2));
        return new JSONObject();
    }

    /** Metres between two points on the earth. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6378137.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- clans ----

    /** Clans whose name holds the words (all for ""), most members first, a page from "from". */
    private Object clans(Request r, String words) throws JSONException {
        if (accounts.signedIn(r) == null) {
            return fail(10001, "token invalid");
        }
        List<Clan> found = new ArrayList<Clan>();
        for (Clan clan : im.clans) {
            if (clan.name.toLowerCase(Locale.ROOT).contains(words.trim().toLowerCase(Locale.ROOT))
                    || words.trim().equals(String.valueOf(clan.fid))) {
                found.add(clan);
            }
        }
        found.sort((a, b) -> b.members.size() != a.members.size() ? b.members.size() - a.members.size() : b.songs - a.songs);
        JSONArray list = new JSONArray();
        int from = Math.min(r.getInt("from", 0), found.size());
        for (int i = from; i < Math.min(found.size(), from + r.getInt("len", 10)); i++) {
            Clan c = found.get(i);
            list.put(new JSONObject().put("fid", c.fid).put("familyname", c.name).put("avatar", c.avatar)
                    .put("description", c.description).put("member_num", String.valueOf(c.members.size()))
                    .put("song_num", String.valueOf(c.songs)).put("status", "1").put("notice", c.notice)
                    .put("mClanLv", c.level).put("mClanRank", im.clans.indexOf(c) + 1));
        }
        return ok(list);
    }

    /** Asking to join (the clan page's join button): the owner hears it as clan notice 98/1. */
    private Object applyFamily(Request r) throws JSONException {
        Account me = accounts.signedIn(r);
        Clan clan = im.clan(r.getInt("fid", 0));
        if (me == null || clan == null) {
            return fail(10004, "no such clan");
        }
        if (im.clanOf(me.uid) != null) {
            return fail(10005, "already in a clan");
        }
        if (!clan.applicants.contains(me.uid)) {
            clan.applicants.add(me.uid);
        }
        clanNotice(clan.owner, clan, 1, me, r.get("reason") == null ? "" : r.get("reason"));
        return save(ok(new JSONObject().put("result", 1)));
    }

    /** The owner lets an applicant in (operType 1) or not (0); the applicant hears 98/7 or 98/6. */
    private Object acceptInFamily(Request r) throws JSONException {
        Account me = accounts.signedIn(r);
        Clan clan = im.clan(r.getInt("fid", 0));
        int target = r.getInt("targetUid", 0);
        if (me == null || clan == null || clan.owner != me.uid || !clan.applicants.contains(target)) {
            return fail(10006, "no such application");
        }
        clan.applicants.remove((Integer) target);
        boolean accept = "1".equals(r.get("operType"));
        String answer = accept ? "Accepted" : "Rejected";
        if (accept && im.clanOf(target) == null) {
            clan.members.add(target);
        }
        clanNotice(target, clan, accept ? 7 : 6, me, answer);
        return save(ok(new JSONObject().put("result", 1).put("msg", answer)));
    }

    private void clanNotice(int to, Clan clan, int subtype, Account about, String text) throws JSONException {
        JSONObject info = new JSONObject().put("uid", about.uid).put("name", about.nick).put("body", text)
                .put("subtype", subtype).put("head_img", subtype == 1 ? about.headImg : clan.avatar)
                .put("clan_name", clan.name).put("clan_id", clan.fid).put("reason", text);
        if (subtype != 1) {
            info.put("answer", text);
        }
        Message m = new Message();
        m.id = im.nextPacket++;
        m.to = to;
        m.type = 98;
        m.body = text;
        m.info = info.toString();
        m.timestamp = System.currentTimeMillis();
        im.messages.add(m);
        deliver(m, clan.name);
    }

    /** The clan's home page, with a join button that asks to join. */
    private Object clanPage(Request r) {
        Clan clan = im.clan(r.getInt("fid", 0));
        if (clan == null) {
            return "<html><body>No such clan</body></html>";
        }
        return "<html><body><h1>" + clan.name + "</h1><p>" + clan.description + "</p><p>" + clan.members.size()
                + " members</p><form method=\"post\" action=\"" + server.url("act", "/index.php") + "\">"
                + "<input type=\"hidden\" name=\"action\" value=\"applyFamily\"><input type=\"hidden\" name=\"fid\" value=\""
                + clan.fid + "\"><input type=\"hidden\" name=\"uid\" value=\"" + r.get("uid") + "\"><input type=\"hidden\" name=\"token\" value=\""
                + r.get("token") + "\"><button>Join</button></form></body></html>";
    }

    // ---- users and follows ----

    /** Users to meet: those I neither follow nor block, most followed first. */
    private Object intriguing(Request r) throws JSONException {
        Account me = accounts.signedIn(r);
        if (me == null) {
            return fail(10001, "token invalid");
        }
        List<Account> found = new ArrayList<Account>();
        for (Account a : state.accounts) {
            if (a != me && !a.nick.isEmpty() && !me.focus.contains(a.uid) && !im.blackOf(me.uid).contains(a.uid)) {
                found.add(a);
            }
        }
        found.sort((a, b) -> state.fans(b.uid).size() - state.fans(a.uid).size());
        return users(found.subList(0, Math.min(20, found.size())));
    }

    /** Users whose nick holds the keyword, or whose uid it is. */
    private Object searchUser(Request r) throws JSONException {
        Account me = accounts.signedIn(r);
        String keyword = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase(Locale.ROOT);
        if (me == null) {
            return fail(10001, "token invalid");
        }
        List<Account> found = new ArrayList<Account>();
        for (Account a : state.accounts) {
            if (!keyword.isEmpty() && (a.nick.toLowerCase(Locale.ROOT).contains(keyword) || keyword.equals(String.valueOf(a.uid)))) {
                found.add(a);
            }
        }
        return users(found);
    }

    private JSONObject users(List<Account> list) throws JSONException {
        JSONArray users = new JSONArray();
        for (Account a : list) {
            Clan clan = im.clanOf(a.uid);
            users.put(Accounts.user(state, a).put("fid", clan == null ? 0 : clan.fid)
                    .put("familyName", clan == null ? "" : clan.name));
        }
        return ok(users);
    }

    /** A follow, not of one who blocks me; type 1 when it is mutual (a friend). */
    private Object focus(Request r) throws JSONException {
        Account me = accounts.signedIn(r);
        Account singer = state.byUid(r.getInt("singerUid", 0));
        if (me == null || singer == null || singer == me) {
            return fail(10004, "can't follow");
        }
        if (im.blackOf(singer.uid).contains(me.uid)) {
            return fail(10009, "blocked by this user");
        }
        if (!me.focus.contains(singer.uid)) {
            me.focus.add(singer.uid);
        }
        im.blackOf(me.uid).remove((Integer) singer.uid);
        return save(ok(new JSONObject().put("result", true).put("type", singer.focus.contains(me.uid) ? 1 : 0)));
    }

    /** 1 follows, 2 fans, 3 friends (mutual follows), 4 blacklist. */
    private Object uids(Request r, int list) throws JSONException {
        Account me = accounts.signedIn(r);
        if (me == null) {
            return fail(10001, "token invalid");
        }
        List<Integer> uids = list == 1 ? me.focus : list == 4 ? im.blackOf(me.uid) : state.fans(me.uid);
        JSONArray answer = new JSONArray();
        for (Integer uid : uids) {
            if (list != 3 || me.focus.contains(uid)) {
                answer.put(String.valueOf(uid));
            }
        }
        return ok(answer);
    }

    /** Blocking someone ends the follows between us. */
    private Object blacklist(Request r, boolean add) throws JSONException {
        Account me = accounts.signedIn(r);
        Integer peer = r.getInt("peerUid", 0);
        if (me == null || state.byUid(peer) == null) {
            return fail(10004, "no such user");
        }
        im.blackOf(me.uid).remove(peer);
        if (add) {
            im.blackOf(me.uid).add(0, peer);
            me.focus.remove(peer);
            state.byUid(peer).focus.remove((Integer) me.uid);
        }
        return save(ok(true));
    }

    /**
     * Which of the contacts' phones are users of the app: numbers match on their digits, the
     * national part's leading zeros left out ("+886-0922 222 222" is the user "+886-922222222").
     */
    private Object contacts(Request r) throws JSONException {
        if (state.byUid(r.getInt("uid", 0)) == null) {
            return rescode(401, "no such user");
        }
        JSONArray mobiles = new JSONArray(r.get("mobiles"));
        JSONArray friends = new JSONArray();
        for (int i = 0; i < mobiles.length(); i++) {
            JSONObject contact = mobiles.getJSONObject(i);
            Account a = null;
            for (Account user : state.accounts) {
                a = user.mobile != null && phone(user.mobile).equals(phone(contact.getString("mobile"))) ? user : a;
            }
            friends.put(new JSONObject().put("uname", contact.getString("uname")).put("mobile", contact.getString("mobile"))
                    .put("rc_user", a != null).put("uid", a == null ? 0 : a.uid));
        }
        return rescode(200, "ok").put("mobile_friends", friends);
    }

    private static String phone(String mobile) {
        int dash = mobile.indexOf('-');
        return dash < 0 ? mobile.replaceAll("\\D", "")
                : mobile.substring(0, dash).replaceAll("\\D", "") + mobile.substring(dash).replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    /**
     * The user's Facebook friends, as Facebook gives them for the bound account: 404 when none is
     * bound, 408 when the token given is not the bound account's.
     */
    private Object facebookFriends(Request r) throws JSONException {
        Account me = state.byUid(r.getInt("uid", 0));
        if (me == null || me.fbId == null) {
            return rescode(404, "facebook not bound");
        }
        String[] fb = Accounts.facebook(r.get("fb_token"));
        if (r.get("fb_token") != null && (fb == null || !fb[0].equals(me.fbId))) {
            return rescode(408, "facebook token expired");
        }
        List<String> fbFriends = im.fbFriends.containsKey(me.fbId) ? im.fbFriends.get(me.fbId) : new ArrayList<String>();
        JSONArray friends = new JSONArray();
        for (String friend : fbFriends) {
            String[] idName = friend.split(":", 2);
            Account a = state.byFacebook(idName[0]);
            friends.put(new JSONObject().put("fb_name", idName[1]).put("rc_user", a != null).put("uid", a == null ? 0 : a.uid));
        }
        return rescode(200, "ok").put("total", friends.length()).put("fb_friends", friends);
    }
}
