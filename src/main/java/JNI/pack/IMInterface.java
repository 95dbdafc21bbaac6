package JNI.pack;

/**
 * Java side of the protocol library's one-to-one messaging. Incoming messages and link states come
 * back through ProtoInterface.callbackProto (callback_type 3).
 */
public class IMInterface {
    static {
        System.loadLibrary("proto-jni");
    }

    /**
     * Sends one message to uid; info is a JSON text. Returns the packet id, 0 or below when the
     * message could not be sent.
     */
    public static native int talkto(int uid, int type, String body, String info);

    /** Tells the server the name shown with this user's messages: {"name":nick}. */
    public static native void setMyName(String json);
}
