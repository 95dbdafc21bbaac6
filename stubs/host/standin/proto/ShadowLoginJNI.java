/*
 * Sends the login to the gateway on a separate thread and reports the outcome through
 * Gateway.callback, with reason 603 when the gateway gives no answer; a successful login stores
 * the session and person JSON and starts Gateway.listen, while logout clears the session before
 * posting.
 */
package standin.proto;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.LoginJNI;

/**
 * Stand-in for the login natives of the app's protocol library (libproto-jni): the login goes to the
 * stand-in server's gateway, and its result comes back through callbackProto as
 * {callback_type:1, sub_type:1 ok | 0 failed, reason}. 603 is the timeout the app knows.
 */
@Implements(value = LoginJNI.class, isInAndroidSdk = false)
public class ShadowLoginJNI {
    private static volatile String person = "{}";

    @Implementation
    protected static void login(final int type, final String host, final String account, final String pass,
            String userAgent, final int timeoutMs) {
        Gateway.host = host;
        new Thread("proto-login") {
            @Override
            public void run() {
                JSONObject answer = Gateway.post("/login", timeoutMs, "type", type, "account", account, "pass", pass);
                try {
                    JSONObject result = new JSONObject().put("callback_type", 1);
                    if (answer == null) {
                        result.put("sub_type", 0).put("reason", 603);
                    } else {
                        result.put("sub_type", answer.getInt("sub_type")).put("reason", answer.getInt("reason"));
                        if (answer.getInt("sub_type") == 1) {
                            Gateway.session = answer.getString("session");
                            person = answer.getJSONObject("person").toString();
                            Gateway.listen(Gateway.session);
                        }
                    }
                    Gateway.callback(result);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }.start();
    }

    @Implementation
    protected static void logout() {
        String session = Gateway.session;
        Gateway.session = null;
        if (session != null) {
            Gateway.post("/logout", 3000, "session", session);
        }
    }

    @Implementation
    protected static String getReportData() {
        return "";
    }

    @Implementation
    protected static String getPersonInfo() {
        return person;
    }
}
