package standin.im;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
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

    /**
     * The request id, -1 when there is no session or no gateway. As the native library does, it answers
     * the id at once and the result (callback 11/14) comes after: once the caller's task on the main
     * thread, which notes the id, is done.
     */
    @Implementation
    protected static int speekInGroup(int gid, int type, String body, String info) {
        JSONObject answer = Gateway.session == null ? null
                : Gateway.post("/group/speak", 5000, "session", Gateway.session, "gid", gid, "type", type, "body", body, "info", info);
        if (answer == null) {
            return -1;
        }
        try {
            int requestId = answer.getInt("request_id");
            JSONObject result = new JSONObject().put("callback_type", 11).put("method", 14)
                    .put("request_id", requestId).put("reason", answer.getInt("reason"));
            new Handler(Looper.getMainLooper()).post(() -> Gateway.callback(result));
            return requestId;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
