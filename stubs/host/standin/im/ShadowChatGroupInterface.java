package standin.im;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.ChatGroupInterface;
import standin.proto.Gateway;

/**
 * Stand-in for the group chat natives of the app's protocol library (libproto-jni): the message goes
 * to the stand-in server's gateway; the result comes back as callback 11/14 as it comes.
 */
@Implements(value = ChatGroupInterface.class, isInAndroidSdk = false)
public class ShadowChatGroupInterface {

    /** The request id, -1 when there is no session or no gateway. */
    @Implementation
    protected static int speekInGroup(int gid, int type, String body, String info) {
        JSONObject answer = Gateway.session == null ? null
                : Gateway.post("/group/speak", 5000, "session", Gateway.session, "gid", gid, "type", type, "body", body, "info", info);
        return answer == null ? -1 : answer.optInt("request_id", -1);
    }
}
