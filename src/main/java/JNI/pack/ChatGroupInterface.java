package JNI.pack;

/**
 * Java side of the protocol library's group chat. Send results come back through
 * ProtoInterface.callbackProto (callback_type 11, method 14).
 */
public class ChatGroupInterface {
    static {
        System.loadLibrary("proto-jni");
    }

    /** Sends one message to group gid; info is a JSON text. Returns the request id, -1 on failure. */
    public static native int speekInGroup(int gid, int type, String body, String info);
}
