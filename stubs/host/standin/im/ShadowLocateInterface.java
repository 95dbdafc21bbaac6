package standin.im;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import JNI.pack.LocateInterface;
import standin.proto.Gateway;

/**
 * Stand-in for the location natives of the app's protocol library (libproto-jni): the user's position
 * and the queries go to the stand-in server's gateway, which keeps the positions; results come back
 * as callbacks 7/2 (users) and 7/1 (done), or 7/3 for a query with no options, as they come.
 */
@Implements(value = LocateInterface.class, isInAndroidSdk = false)
public class ShadowLocateInterface {
    /** The options of the next queries, as the library keeps them for the connection; null until set. */
    private static volatile Object[] options;

    @Resetter
    public static void reset() {
        options = null;
    }

    @Implementation
    protected static void SetLocateInfo(double latitude, double longitude, int sex) {
        if (Gateway.session != null) {
            Gateway.post("/locate/set", 5000, "session", Gateway.session, "lat", latitude, "lng", longitude, "sex", sex);
        }
    }

    @Implementation
    protected static void setPosQueryOpt(double latitude, double longitude, int radius, int minutes, int count, int gender) {
        options = new Object[] {"lat", latitude, "lng", longitude, "radius", radius, "minutes", minutes, "count", count, "gender", gender};
    }

    @Implementation
    protected static void executePosQuery(int offset) {
        if (Gateway.session == null) {
            return;
        }
        Object[] set = options == null ? new Object[0] : options;
        Object[] form = new Object[set.length + 4];
        form[0] = "session";
        form[1] = Gateway.session;
        form[2] = "offset";
        form[3] = offset;
        System.arraycopy(set, 0, form, 4, set.length);
        Gateway.post("/locate/query", 5000, form);
    }
}
