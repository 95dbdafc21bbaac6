/*
 * Registers the account, profile and gateway handlers on the shared StandInServer; each handler
 * reads its Request, changes the shared State and saves it. A gateway login issues the token that
 * signedIn checks on later calls, and it moves any earlier sessions of the same uid into the
 * kicked list, which keepLive reports once for each of those sessions.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.Request;
import standin.server.State.Account;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.rescode;

/**
 * The account part of the stand-in server: register, password reset, binding, profile and zones (the
 * api2 pages and index.php actions), and the gateway that the protocol library's stand-in logs in
 * through. Phone checks come from the AccountKit stand-in, whose access token is "ak-" + the mobile;
 * Facebook's stand-in token is "fb-<id>:<name>", the Facebook id and the name it was signed in with.
 */
final class Accounts {

    /** Zones of the sign-up form and the profile: parents with their subzones (886 fills the first grid). */
    private static final String[][] ZONES = {
            {"886", "Taiwan", "1:Taipei", "2:New Taipei", "3:Taichung", "4:Tainan", "5:Kaohsiung", "6:Hsinchu"},
            {"852", "Hong Kong", "21:Hong Kong Island", "22:Kowloon", "23:New Territories"},
            {"60", "Malaysia", "31:Kuala Lumpur", "32:Penang", "33:Johor"},
            {"84", "Vietnam", "41:Hanoi", "42:Ho Chi Minh City"},
    };

    private static final String[][] COUNTRIES = {
            {"Taiwan", "+886"}, {"Hong Kong", "+852"}, {"Macau", "+853"}, {"China", "+86"},
            {"Singapore", "+65"}, {"Malaysia", "+60"}, {"Vietnam", "+84"}, {"United States", "+1"},
    };

    private final StandInServer server;
    private final State state;
    /** The sessions a later login kicked. */
    private final List<String> kicked = new ArrayList<String>();

    Accounts(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("api2:GetCountry", r -> countries());
        server.on("api2:register_user_by_account_kit", this::registerByAccountKit);
        server.on("api2:update_passwd_by_account_kit", this::updatePassword);
        server.on("api2:bind_facebook", this::bindFacebook);
        server.on("api2:bind_mobile_by_account_kit", this::bindMobileByAccountKit);
        server.on("api2:bind_mobile", this::bindMobile);
        server.on("api2:check_mobile_exist", r -> rescode(state.byMobile(r.get("mobile")) != null ? 200 : 401, "ok"));
        server.on("act:GetConfigure", r -> ok(new JSONObject().put("reportUrl", server.url("stats", "/report.php"))
                .put("reportFeq", 60).put("reportCnt", state.web.reportCnt).put("pay_type", 0).put("show_ktv", 1)
                .put("downloadSpeed", 0).put("downloadAgentTime", 0)));
        server.on("act:GetMyselfInfo", r -> {
            Account me = signedIn(r);
            return me == null ? fail(10001, "token invalid") : ok(user(state, me));
        });
        server.on("act:GetUserInfo", this::userInfo);
        server.on("act:UpdateBaseInfo", this::updateBaseInfo);
        server.on("act:GetZoneList", r -> ok(zones()));
        server.on("act:UploadHeadPhoto", this::uploadHeadPhoto);
        server.on("act:getTalentUser", this::talents);
        server.on("act:FocusInReg", this::focusInReg);
        server.on("act:Feedback", this::feedback);
        server.on(":/update/version.json", r -> new JSONObject().put("versionCode", state.release.versionCode)
                .put("versionName", state.release.versionName).put("forcibleVersion", state.release.forcibleVersion)
                .put("updateMessage", Base64.getEncoder().encodeToString(state.release.message.getBytes(StandardCharsets.UTF_8)))
                .put("url", server.url("", "/update/hsing.apk")));
        server.on(":/privacy.html", r -> "<html><body><h1>Privacy policy</h1><p>The stand-in server keeps what the app"
                + " sends it on this machine and nowhere else.</p></body></html>");
        server.on("gateway:/login", this::login);
        server.on("gateway:/keeplive", r -> keepLive(r.get("session")));
        server.on("gateway:/logout", r -> {
            state.sessions.remove(r.get("session"));
            server.notifyAll();
            return new JSONObject();
        });
    }

    Integer uidOf(String session) {
        return state.sessions.get(session);
    }

    boolean online(int uid) {
        return state.sessions.containsValue(uid);
    }

    Account signedIn(Request r) {
        Account account = state.byUid(r.getInt("uid", 0));
        return account != null && account.token != null && account.token.equals(r.get("token")) ? account : null;
    }

    /** A user as the app reads one, with the fans and works the server holds for them. */
    static JSONObject user(State state, Account a) throws JSONException {
        return new JSONObject().put("uid", a.uid).put("nick", a.nick).put("sex", a.sex).put("sign", a.sign)
                .put("zone", zoneName(a.zone)).put("birthday", a.birthday).put("headImg", a.headImg)
                .put("country", a.country).put("mobile", a.mobile == null ? "" : a.mobile)
                .put("fb_name", a.fbName == null ? "" : a.fbName).put("isVip", 0).put("singerLv", 0)
                .put("singerTitleLv", 0).put("fansNum", state.fans(a.uid).size()).put("musicAmount", state.works(a.uid))
                .put("coin", a.beans).put("wallet", new JSONObject().put("balance", a.coins))
                .put("music_ticket", new JSONObject().put("total", a.tickets));
    }

    /** The app shows and keeps a user's zone by its name; a user who never set one has an empty one. */
    private static String zoneName(int id) {
        for (String[] zone : ZONES) {
            for (int i = 2; i < zone.length; i++) {
                if (zone[i].startsWith(id + ":")) {
                    return zone[i].substring(zone[i].indexOf(':') + 1);
                }
            }
        }
        return "";
    }

    private JSONObject countries() throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] c : COUNTRIES) {
            list.put(new JSONObject().put("country", c[0]).put("code", c[1]));
        }
        return rescode(200, "ok").put("countryList", list);
    }

    private JSONArray zones() throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] zone : ZONES) {
            JSONArray sub = new JSONArray();
            for (int i = 2; i < zone.length; i++) {
                String[] idName = zone[i].split(":");
                sub.put(new JSONObject().put("id", Integer.parseInt(idName[0])).put("name", idName[1]).put("subzone", new JSONArray()));
            }
            list.put(new JSONObject().put("id", Integer.parseInt(zone[0])).put("name", zone[1]).put("subzone", sub));
        }
        return list;
    }

    private static boolean phoneChecked(Request r) {
        return r.get("mobile") != null && ("ak-" + r.get("mobile")).equals(r.get("access_token"));
    }

    private Object registerByAccountKit(Request r) throws JSONException {
        if (!phoneChecked(r)) {
            return rescode(403, "phone check failed");
        }
        if (r.get("passwd") == null || r.get("passwd").isEmpty()) {
            return rescode(402, "password missing");
        }
        if (state.byMobile(r.get("mobile")) != null) {
            return rescode(401, "account exists");
        }
        Account account = new Account();
        account.uid = state.nextUid++;
        account.mobile = r.get("mobile");
        account.passwd = r.get("passwd");
        account.country = countryOf(account.mobile);
        state.accounts.add(account);
        server.save();
        return rescode(200, "ok");
    }

    private Object updatePassword(Request r) throws JSONException {
        if (!phoneChecked(r)) {
            return rescode(403, "phone check failed");
        }
        Account account = state.byMobile(r.get("mobile"));
        if (account == null) {
            return rescode(409, "not registered");
        }
        account.passwd = r.get("passwd");
        server.save();
        return rescode(200, "ok");
    }

    /** Who a Facebook token is for, as Facebook tells the server: {id, name}, or null for none. */
    static String[] facebook(String token) {
        // The id and name are read straight from the token's text, with no call to Facebook;
        // Facebook's real access tokens carry neither, and a server has to ask Facebook's Graph
        // API who a token belongs to.
        return token == null || !token.matches("fb-[^:]+:.*") ? null : token.substring(3).split(":", 2);
    }

    private Object bindFacebook(Request r) throws JSONException {
        Account me = signedIn(r);
        String[] fb = facebook(r.get("fb_token"));
        if (me == null || fb == null || !fb[0].equals(r.get("fb_id"))) {
            return rescode(401, "not signed in");
        }
        Account other = state.byFacebook(r.get("fb_id"));
        if (other != null && other != me) {
            return rescode(302, "bound to another account");
        }
        me.fbId = fb[0];
        me.fbName = fb[1];
        server.save();
        return rescode(200, "ok");
    }

    private Object bindMobileByAccountKit(Request r) throws JSONException {
        Account me = signedIn(r);
        if (me == null || !phoneChecked(r)) {
            return rescode(401, "not signed in");
        }
        if (me.mobile != null && !me.mobile.isEmpty()) {
            return rescode(405, "a phone is bound already");
        }
        if (state.byMobile(r.get("mobile")) != null) {
            return rescode(403, "phone used by another account");
        }
        me.mobile = r.get("mobile");
        server.save();
        return rescode(200, "ok");
    }

    private Object bindMobile(Request r) throws JSONException {
        Account me = signedIn(r);
        if (me == null || state.byMobile(r.get("mobile")) != null) {
            return rescode(404, "can't bind this phone");
        }
        if (!SmsCodes.useCheckedCode(state, r)) {
            return rescode(403, "phone not checked");
        }
        me.mobile = r.get("mobile");
        if (r.get("passwd") != null) {
            me.passwd = r.get("passwd");
        }
        server.save();
        return rescode(200, "ok");
    }

    private Object userInfo(Request r) throws JSONException {
        if ("1".equals(r.get("multi"))) {
            JSONArray list = new JSONArray();
            for (String uid : r.get("uid").split(",")) {
                Account a = state.byUid(Integer.parseInt(uid.trim()));
                if (a != null) {
                    list.put(user(state, a));
                }
            }
            return ok(list);
        }
        Account a = state.byUid(r.getInt("uid", 0));
        return a == null ? fail(10004, "no such user") : ok(user(state, a));
    }

    private Object updateBaseInfo(Request r) throws JSONException {
        Account me = state.byUid(r.getInt("uid", 0));
        if (me == null || !String.valueOf(me.token).equals(r.get("token"))) {
            return fail(10001, "token invalid");
        }
        if (r.get("nick") != null) me.nick = r.get("nick");
        if (r.get("sex") != null) me.sex = r.getInt("sex", me.sex);
        if (r.get("zone") != null) me.zone = r.getInt("zone", me.zone);
        if (r.get("sign") != null) me.sign = r.get("sign");
        if (r.get("birthday") != null) me.birthday = r.get("birthday");
        server.save();
        return ok(true);
    }

    private Object uploadHeadPhoto(Request r) throws JSONException {
        Account me = signedIn(r);
        byte[] photo = r.files.get("photo");
        if (me == null || photo == null || photo.length == 0) {
            return fail(10002, "no photo");
        }
        String path = "/head/" + me.uid + "-" + Integer.toHexString(java.util.Arrays.hashCode(photo)) + ".jpg";
        server.state.files.put(path, Base64.getEncoder().encodeToString(photo));
        me.headImg = server.url("", path);
        server.save();
        return ok(me.headImg);
    }

    /** Singers to follow at sign-up: the other users, most followed first. */
    private Object talents(Request r) throws JSONException {
        Account me = signedIn(r);
        List<Account> others = new ArrayList<Account>();
        for (Account a : state.accounts) {
            if (a != me && a.nick != null && !a.nick.isEmpty()) {
                others.add(a);
            }
        }
        others.sort((a, b) -> Integer.compare(state.fans(b.uid).size(), state.fans(a.uid).size()));
        JSONArray list = new JSONArray();
        for (Account a : others) {
            list.put(user(state, a));
        }
        return ok(new JSONObject().put("total", list.length()).put("talents", list));
    }

    private Object focusInReg(Request r) throws JSONException {
        Account me = signedIn(r);
        if (me == null) {
            return fail(10001, "token invalid");
        }
        JSONArray followed = new JSONArray();
        for (String uid : r.get("singerUids").split(",")) {
            if (uid.trim().isEmpty() || state.byUid(Integer.parseInt(uid.trim())) == null) {
                continue;
            }
            int id = Integer.parseInt(uid.trim());
            if (!me.focus.contains(id)) {
                me.focus.add(id);
            }
            followed.put(id);
        }
        server.save();
        return ok(new JSONObject().put("result", true).put("star_uids", followed.toString()));
    }

    private Object feedback(Request r) throws JSONException {
        Account me = signedIn(r);
        if (me == null) {
            return fail(10001, "token invalid");
        }
        State.Feedback f = new State.Feedback();
        f.uid = me.uid;
        f.type = r.getInt("type", 0);
        f.content = r.get("content");
        state.feedback.add(f);
        server.save();
        return ok(true);
    }

    // ---- the gateway of the protocol library's stand-in ----

    /** Login types: 1 "+cc-phone" and password hash, 3 Facebook id and token, 4 uid and token. */
    private Object login(Request r) throws JSONException {
        int type = r.getInt("type", 0);
        String account = r.get("account");
        String pass = r.get("pass");
        Account a;
        if (type == 1) {
            a = state.byMobile(account);
            if (a != null && !a.passwd.equals(pass)) {
                return new JSONObject().put("sub_type", 0).put("reason", 401);
            }
        } else if (type == 3) {
            String[] fb = facebook(pass);
            a = fb != null && fb[0].equals(account) ? state.byFacebook(account) : null;
            if (a == null && fb != null && fb[0].equals(account)) {
                a = new Account();
                a.uid = state.nextUid++;
                a.fbId = account;
                a.fbName = fb[1];
                state.accounts.add(a);
            }
        } else {
            a = state.byUid(parseInt(account));
            if (a != null && (a.token == null || !a.token.equals(pass))) {
                return new JSONObject().put("sub_type", 0).put("reason", 401);
            }
        }
        if (a == null) {
            return new JSONObject().put("sub_type", 0).put("reason", 404);
        }
        if (type != 4 || a.token == null) {
            a.token = UUID.randomUUID().toString().replace("-", "");
        }
        for (Map.Entry<String, Integer> s : new ArrayList<Map.Entry<String, Integer>>(state.sessions.entrySet())) {
            if (s.getValue() == a.uid) {
                kicked.add(s.getKey());
                state.sessions.remove(s.getKey());
                server.notifyAll();
            }
        }
        String session = UUID.randomUUID().toString();
        state.sessions.put(session, a.uid);
        server.save();
        JSONObject person = user(state, a).put("token", a.token).put("bind_mobile", a.mobile != null && !a.mobile.isEmpty())
                .put("bind_fb", a.fbId != null);
        return new JSONObject().put("sub_type", 1).put("reason", 0).put("session", session).put("person", person);
    }

    /**
     * A session that a later login of its account replaced hears it once: kicked (sub_type 2, reason 1).
     * What waits for a live one's user goes on its events call (Messages).
     */
    private Object keepLive(String session) throws JSONException {
        JSONArray events = new JSONArray();
        if (kicked.remove(session)) {
            events.put(new JSONObject().put("callback_type", 1).put("sub_type", 2).put("reason", 1));
        }
        return new JSONObject().put("events", events);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int countryOf(String mobile) {
        int dash = mobile.indexOf('-');
        return dash > 1 ? parseInt(mobile.substring(1, dash)) : 886;
    }
}
