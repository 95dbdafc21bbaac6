package standin.proto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.ProtoInterface;

/**
 * Stand-in for ProtoInterface's natives in the app's protocol library (libproto-jni): each keep-alive
 * asks the gateway whether a later login of the same account kicked this session, and hands that to
 * the app through callbackProto (the session's other callbacks go on as they come: Gateway.listen).
 */
@Implements(value = ProtoInterface.class, isInAndroidSdk = false)
public class ShadowProtoInterface {

    @Implementation
    protected void keeplive() {
        String session = Gateway.session;
        if (session == null) {
            return;
        }
        JSONObject answer = Gateway.post("/keeplive", 3000, "session", session);
        if (answer == null) {
            return;
        }
        try {
            JSONArray events = answer.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (event.getInt("callback_type") == 1 && event.getInt("sub_type") == 2) {
                    Gateway.session = null;
                }
                Gateway.callback(event);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void releaseKeepLive() {
    }

    @Implementation
    protected void setNetEnable(boolean enabled) {
    }

    @Implementation
    protected void muteVoice(boolean mute) {
    }
}
