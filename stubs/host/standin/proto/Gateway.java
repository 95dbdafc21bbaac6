package standin.proto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import JNI.pack.ProtoInterface;

/**
 * Part of the stand-in for the app's protocol library (libproto-jni, which can't be had here): the
 * link to the gateway (the stand-in server's gateway host) and the way back into the app, through
 * ProtoInterface.callbackProto, as the native library calls it: what the gateway has for the
 * session (messages, their acknowledgements, notices, positions) goes on as it comes.
 */
public final class Gateway {
    /** The gateway host the app logged in through ("gateway.<real_domain>"), and the session it gave. */
    public static volatile String host;
    public static volatile String session;

    private Gateway() {
    }

    /** Posts the form to the gateway; null when it can't be reached. */
    public static JSONObject post(String path, int timeoutMs, Object... nameValues) {
        return post(host, path, timeoutMs, nameValues);
    }

    /** A form post to this host (names and values in turn; a null value is left out): its JSON answer, or null. */
    public static JSONObject post(String host, String path, int timeoutMs, Object... nameValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                if (nameValues[i + 1] != null) {
                    form.append(form.length() == 0 ? "" : "&").append(nameValues[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + path).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hands on the session's callbacks as the gateway gets them, one events call at a time waiting
     * there till it has some, while the session lasts; they wait till the app has taken the login in.
     */
    static void listen(final String session) {
        Thread link = new Thread("proto-link") {
            @Override
            public void run() {
                while (session.equals(Gateway.session)) {
                    JSONObject answer = ProtoInterface.getInstance().isLogined()
                            ? post("/events", 15000, "session", session, "wait", 10000) : null;
                    try {
                        JSONArray events = answer == null ? new JSONArray() : answer.getJSONArray("events");
                        for (int i = 0; i < events.length(); i++) {
                            callback(events.getJSONObject(i));
                        }
                        if (answer == null) {
                            Thread.sleep(100);
                        }
                    } catch (JSONException | InterruptedException e) {
                        return;
                    }
                }
            }
        };
        link.setDaemon(true);
        link.start();
    }

    /** Hands one callback JSON to the app, as the native library does. */
    public static void callback(JSONObject json) {
        try {
            Method method = ProtoInterface.class.getDeclaredMethod("callbackProto", String.class);
            method.setAccessible(true);
            method.invoke(ProtoInterface.getInstance(), json.toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
