package com.quavovo.hsing.event;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands login results from the protocol library to the screens waiting for them: each
 * IntPairListener gets onPair(sub_type, reason).
 */
public class EventCenter {

    private static EventCenter instance;

    private final List<IntPairListener> listeners = new ArrayList<IntPairListener>();

    public static synchronized EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    /**
     * A listener added twice is called once.
     */
    public synchronized void addListener(IntPairListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(IntPairListener listener) {
        listeners.remove(listener);
    }

    /**
     * json is the login callback, {"sub_type":1|0|2, "reason":n}.
     */
    public void dispatch(JSONObject json) {
        dispatch(json.optInt("sub_type"), json.optInt("reason"));
    }

    /**
     * Listeners may remove themselves while they are called.
     */
    public void dispatch(int subType, int reason) {
        List<IntPairListener> copy;
        synchronized (this) {
            copy = new ArrayList<IntPairListener>(listeners);
        }
        for (IntPairListener listener : copy) {
            listener.onPair(subType, reason);
        }
    }
}
