/*
 * Receives messages on the CallbackThread's looper and hands each message's object, cast to
 * String, to that thread's ProtoInterface.dispatchCallback.
 */
package JNI.pack;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler  {
    final CallbackThread thread;

    CallbackHandler(CallbackThread thread){
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        thread.proto.dispatchCallback((String) msg.obj);
    }
}
