/*
 * Stand-in for the Facebook SDK 4.x: callbacks by request code, each manager's own ones first,
 * then the process-wide ones (the login result, whichever manager receives it).
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;
    public static final int MESSAGE_REQUEST_CODE = 0xface + 2;

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final Map<Integer, Callback> staticCallbacks = new HashMap<Integer, Callback>();
    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public static synchronized void registerStaticCallback(int requestCode, Callback callback) {
        staticCallbacks.put(requestCode, callback);
    }

    public void registerCallback(int requestCode, Callback callback) {
        // A null callback is stored without complaint here, unlike the SDK, which rejects it. It
        // then counts as unregistered in onActivityResult.
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            synchronized (CallbackManagerImpl.class) {
                callback = staticCallbacks.get(requestCode);
            }
        }
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
