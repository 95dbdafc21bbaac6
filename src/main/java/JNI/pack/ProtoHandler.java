/*
 * Handler behind ProtoInterface's callbackHandler, and it acts only on messages whose what is 1.
 * For those it cancels any pending relogin, lets ProtoInterface update the login state from the
 * JSON, then hands the same JSON to EventCenter.
 */
package JNI.pack;

import android.os.Handler;
import android.os.Message;

import com.quavovo.hsing.event.EventCenter;

import org.json.JSONObject;

class ProtoHandler extends Handler {
    final ProtoInterface proto;

    ProtoHandler(ProtoInterface proto) {
        this.proto = proto;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // The cancel comes first because handleKickOrLogout may reach tryRelogin, which
                // schedules on a fresh timer; cancelling afterwards would drop that new relogin.
                proto.cancelReloginTimer();
                JSONObject json = (JSONObject) msg.obj;
                proto.handleKickOrLogout(json);
                EventCenter.getInstance().dispatch(json);
                break;
            }
            default:
                break;
        }
    }
}
