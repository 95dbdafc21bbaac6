package JNI.pack;

/**
 * Java side of the protocol library's location service. Query results come back through
 * ProtoInterface.callbackProto (callback_type 7).
 */
public class LocateInterface {
    static {
        System.loadLibrary("proto-jni");
    }

    /** Reports this user's position; sex is the profile's sex plus one. */
    public static native void SetLocateInfo(double latitude, double longitude, int sex);

    /**
     * Sets the options of the next queries: centre, radius in metres, maximum age of a position in
     * minutes, page size and gender (0 all, 1 male, 2 female).
     */
    public static native void setPosQueryOpt(double latitude, double longitude, int radius,
            int minutes, int count, int gender);

    /** Queries the users near the set centre from the given offset. */
    public static native void executePosQuery(int offset);
}
