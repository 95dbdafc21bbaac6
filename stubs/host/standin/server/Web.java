package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.Request;
import standin.server.State.Account;
import standin.server.WebState.Ad;
import standin.server.WebState.Share;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

/**
 * The web part of the stand-in server: launch ads (list, shown and tapped counts), share reports (a
 * work's, checked by the key the app computes, and a page's), the upload of the app's HTTP call log
 * (the reportUrl GetConfigure gives), the stats reports (statsUrl, a Base64 query), and plain pages
 * for the app's web screens.
 */
final class Web {

    /** The plain pages the web screens open: site, path, title. */
    private static final String[][] PAGES = {
            {"", "/", "HSing"},
            {"", "/service.html", "Terms of service"},
            {"", "/declaration.html", "Declaration"},
            {"", "/share_song/index.html", "A work on HSing"},
            {"act", "/html/task/index.html", "Tasks"},
            {"act", "/html/musicticket/index.html", "Music tickets"},
            {"act", "/html/rank/index.html", "Singer level"},
            {"act", "/html/rank/hgtitle.html", "Singer titles"},
            {"act", "/html/member/index.html", "Membership"},
            {"act", "/html/member/joinvip.html", "Join VIP"},
            {"pay", "/report/reason.php", "Report"},
    };

    private final StandInServer server;
    private final WebState web;

    Web(StandInServer server) {
        this.server = server;
        this.web = server.state.web;
    }

    void register() {
        server.on("act:activity.getADList", r -> ads());
        server.on("act:activity.reportAdCount", this::reportAdCount);
        server.on("act:activity.shareActivity", r -> share(r, "activity" + r.get("uid") + r.get("url") + r.get("token")));
        server.on("act:ShareMessage", r -> share(r, "hsing" + r.get("uid") + r.get("sid") + r.get("token")));
        server.on("stats:/report.php", this::httpLog);
        server.on("stats:/api.php", this::stats);
        for (String[] page : PAGES) {
            server.on(page[0] + ":" + page[1], r -> "<html><head><title>" + page[2] + "</title></head><body><h1>"
                    + page[2] + "</h1></body></html>");
        }
    }

    private Account signedIn(Request r) {
        Account account = server.state.byUid(r.getInt("uid", 0));
        return account != null && account.token != null && account.token.equals(r.get("token")) ? account : null;
    }

    /** The ads not yet over. */
    private JSONObject ads() throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (Ad ad : web.ads) {
            if (ad.endtime >= now) {
                list.put(new JSONObject().put("id", ad.id).put("name", ad.name).put("image", ad.image)
                        .put("link", ad.link).put("starttime", ad.starttime).put("endtime", ad.endtime)
                        .put("showtime", ad.showtime));
            }
        }
        return ok(list);
    }

    /** type 0: the ad was shown, 1: tapped. */
    private Object reportAdCount(Request r) throws JSONException {
        if (signedIn(r) == null) {
            return fail(10001, "token invalid");
        }
        for (Ad ad : web.ads) {
            if (ad.id == r.getInt("id", -1)) {
                int type = r.getInt("type", -1);
                ad.shown += type == 0 ? 1 : 0;
                ad.tapped += type == 1 ? 1 : 0;
                server.save();
                return ok(true);
            }
        }
        return fail(10004, "no such ad");
    }

    /** A share is kept when its key is the SHA-1 of what the app signs (text). */
    private Object share(Request r, String text) throws Exception {
        Account me = signedIn(r);
        if (me == null) {
            return fail(10001, "token invalid");
        }
        if (!sha1(text).equals(r.get("key"))) {
            return fail(10003, "bad key");
        }
        Share share = new Share();
        share.uid = me.uid;
        share.sid = r.getInt("sid", 0);
        share.url = r.get("url");
        share.type = r.getInt("type", 0);
        web.shares.add(share);
        server.save();
        return ok(new JSONObject().put("msg", "ok"));
    }

    /** logdata = {uid, dif, acs}: acs holds the calls, a JSON object a line. */
    private Object httpLog(Request r) throws JSONException {
        JSONObject data = new JSONObject(r.get("logdata"));
        for (String line : data.getString("acs").split("\r\n")) {
            if (!line.trim().isEmpty()) {
                web.httpLog.add(line);
            }
        }
        server.save();
        return ok(true);
    }

    /** param is Base64 of "cmd=...&name=value&...", sent without URL encoding ('+' arrives as ' '). */
    private Object stats(Request r) throws JSONException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String text = new String(Base64.getDecoder().decode(r.get("param").replace(' ', '+')), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        if (!fields.containsKey("cmd") || !fields.containsKey("appKey")) {
            return new JSONObject().put("result", 2);
        }
        web.stats.add(fields);
        server.save();
        return new JSONObject().put("result", 0);
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
