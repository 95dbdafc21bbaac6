/*
 * Decodes user-change JSON messages by method and notifies every UserEventListener in its
 * concurrent queue. Method 1 is a rename, 2 a removal and 3 a move between groups.
 */
package com.quavovo.hsing.event;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEventDispatcher {
    private ConcurrentLinkedQueue<UserEventListener> listeners = new ConcurrentLinkedQueue<UserEventListener>();

    public void dispatch(JSONObject jon) {
        try {
            int method = jon.getInt("method");
            // uid is read before the switch, so a message lacking it notifies nobody whatever its
            // method. Unknown methods are ignored.
            int uid = jon.getInt("uid");
            switch (method) {
                case 1:
                    String name = jon.getString("name");
                    notifyRenamed(uid, name);
                    break;
                case 2:
                    notifyRemoved(uid);
                    break;
                case 3:
                    // Both group fields are required; if one is missing, the JSONException is
                    // printed and no notification is sent.
                    int fromgroup = jon.getInt("fromgroup");
                    int togroup = jon.getInt("togroup");
                    notifyMoved(uid, fromgroup, togroup);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyRenamed(int uid, String name) {
        // The concurrent queue's iterator tolerates listeners changing during the loop, and each
        // callback runs on the dispatching thread.
        for (Iterator<UserEventListener> i = listeners.iterator(); i.hasNext(); ) {
            UserEventListener listener = i.next();
            if (listener != null) {
                listener.onRenamed(uid, name);
            }
        }
    }

    private void notifyRemoved(int uid) {
        for (Iterator<UserEventListener> i = listeners.iterator(); i.hasNext(); ) {
            UserEventListener listener = i.next();
            if (listener != null) {
                listener.onRemoved(uid);
            }
        }
    }

    private void notifyMoved(int uid, int fromgroup, int togroup) {
        for (Iterator<UserEventListener> i = listeners.iterator(); i.hasNext(); ) {
            UserEventListener listener = i.next();
            if (listener != null) {
                listener.onMoved(uid, fromgroup, togroup);
            }
        }
    }
}
