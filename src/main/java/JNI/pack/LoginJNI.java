package JNI.pack;

/**
 * Java face of the login part of the proto-jni library. Results come back through
 * ProtoInterface.callbackProto as callback_type 1.
 */
public class LoginJNI {
    static {
        System.loadLibrary("proto-jni");
    }

    /**
     * loginType 1 phone and SHA-1 password, 3 Facebook id and token, 4 uid and token.
     */
    public static native void login(int loginType, String host, String account, String password,
            String userAgent, int timeoutMs);

    public static native void logout();

    /**
     * Login statistics text for the "_login" report, or empty when there is none.
     */
    public static native String getReportData();

    /**
     * JSON of the logged-in user: uid, token, country, bind_mobile, mobile, bind_fb, fb_name, nick,
     * sex, sign, zone.
     */
    public static native String getPersonInfo();
}
