package com.quavovo.hsing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.server.StandInServer;
import standin.server.State;

/** Another user's phone: logs in to the stand-in server's gateway and talks, as the app's library does. */
public final class OtherDevice {
    private final StandInServer server;
    public final State.Account account;
    /**
     * Gateway session from the login reply; every gateway call sends it first.
     */
    private final String session;

    public OtherDevice(StandInServer server, State.Account account) throws Exception {
        this.server = server;
        this.account = account;
        // The login sends the account's stored password hash, not a plain password.
        JSONObject login = new JSONObject(post("gateway", "/login", "type", 1, "account", account.mobile, "pass", account.passwd));
        session = login.getString("session");
    }

    public int talk(int uid, int type, String body, JSONObject info) throws Exception {
        // put adds the sender's nick to the caller's info object itself and returns it, before it
        // is sent as a string; the reply's packet_id is returned.
        return gateway("/im/talkto", "uid", uid, "type", type, "body", body, "info", info.put("name", account.nick).toString())
                .getInt("packet_id");
    }

    /** A call of the protocol library on this device's session (e.g. "/locate/set", lat, lng, sex). */
    public JSONObject gateway(String path, Object... nameValues) throws Exception {
        Object[] form = new Object[nameValues.length + 2];
        form[0] = "session";
        form[1] = session;
        // The caller's pairs follow the session pair unchanged.
        System.arraycopy(nameValues, 0, form, 2, nameValues.length);
        return new JSONObject(post("gateway", path, form));
    }

    /** The callbacks waiting for this device at the gateway. */
    public List<JSONObject> poll() throws Exception {
        JSONArray events = gateway("/events").getJSONArray("events");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < events.length(); i++) {
            list.add(events.getJSONObject(i));
        }
        return list;
    }

    /** An index.php action as this user (uid and token added). */
    public JSONObject act(String action, Object... nameValues) throws Exception {
        // Six slots for the action, uid and token pairs, then the caller's pairs.
        Object[] form = new Object[nameValues.length + 6];
        form[0] = "action";
        form[1] = action;
        form[2] = "uid";
        form[3] = account.uid;
        form[4] = "token";
        form[5] = account.token;
        System.arraycopy(nameValues, 0, form, 6, nameValues.length);
        return new JSONObject(post("act", "/index.php", form));
    }

    private String post(String site, String path, Object... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Reads the arguments as alternating names and values; only values are URL-encoded, e.g.
        // "type", 1, "account", "+886-912345678" gives "type=1&account=%2B886-912345678". An odd
        // count throws on the missing value.
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url(site, path)).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // A non-2xx status makes getInputStream throw, so server errors surface as exceptions.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }
}
