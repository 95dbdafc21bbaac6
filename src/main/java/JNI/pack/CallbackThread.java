/*
 * Thread that prepares a Looper, puts a CallbackHandler into the ProtoInterface's handler field
 * unless one is already there, and then loops, so JSON posted through that field is dispatched on
 * this thread until the looper quits.
 */
package JNI.pack;

import android.annotation.SuppressLint;
import android.os.Looper;

class CallbackThread extends Thread{
    final ProtoInterface proto;

    CallbackThread(ProtoInterface proto, String name){
        super(name);
        this.proto = proto;
    }
    @SuppressLint ("HandlerLeak")
    @Override
    public void run() {
        super.run();
        Looper.prepare();
        // The field is only filled when it is empty, so an earlier handler left in place keeps
        // receiving messages on its own looper instead of this one.
        if (proto.handler == null) {
            proto.handler = new CallbackHandler(this);
        }
        Looper.loop();
    }
}
