package standin.im;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.IMInterface;
import standin.proto.Gateway;

/**
 * Stand-in for the one-to-one messaging natives of the app's protocol library (libproto-jni): a
 * message goes to the stand-in server's gateway, which keeps and routes it; the receiver hears it
 * (callback 3/2) and the sender its acknowledgement (3/3) as the gateway routes it (Gateway.listen).
 */
@Implements(value = IMInterface.class, isInAndroidSdk = false)
public class ShadowIMInterface {

    /** The packet id the gateway gave, 0 when there is no session or no gateway. */
    @Implementation
    protected static int talkto(int uid, int type, String body, String info) {
        JSONObject answer = Gateway.session == null ? null
                : Gateway.post("/im/talkto", 5000, "session", Gateway.session, "uid", uid, "type", type, "body", body, "info", info);
        return answer == null ? 0 : answer.optInt("packet_id");
    }

    @Implementation
    protected static void setMyName(String json) {
        if (Gateway.session != null) {
            Gateway.post("/im/name", 5000, "session", Gateway.session, "json", json);
        }
    }
}
