/*
 * Decodes queue-related JSON messages by method code and passes each one to every registered
 * KMicListener on the calling thread. Each listener is kept once in a concurrent queue, so
 * registration from other threads during a dispatch does not break the iteration. Item payloads
 * arrive as embedded JSON strings parsed with Gson. Report messages are also forwarded to
 * KtvRoomManager.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.utils.KtvRoomManager;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class KMicEventDispatcher {

    static String TAG = "KMicEventDispatch";
    static KMicEventDispatcher instance = null;
    private ConcurrentLinkedQueue<KMicListener> listeners = new ConcurrentLinkedQueue<KMicListener>();
    /**
     * A shared Gson instance decodes the kMicItem strings of method 701.
     */
    private com.google.gson.Gson gson = new com.google.gson.Gson();

    public static KMicEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (KMicEventDispatcher.class) {
                if (instance == null) {
                    instance = new KMicEventDispatcher();
                }
            }
        }
        return instance;
    }

    private KMicEventDispatcher() {
    }

    /**
     * Removing then adding keeps one copy per listener and moves a re-added one to the end; null
     * is ignored.
     */
    public void addListener(KMicListener l) {
        if (l != null) {
            listeners.remove(l);
            listeners.add(l);
        }
    }

    public void removeListener(KMicListener l) {
        listeners.remove(l);
    }

    public void dispatch(JSONObject jon) {
        try {
            // A missing required key throws JSONException, which is printed and stops that
            // message. An unknown method throws RuntimeException, and a malformed kMicItem throws
            // Gson's JsonSyntaxException; neither is caught here.
            int method = jon.getInt("method");
            int order = 0;
            int itemId = 0;
            switch (method) {

                case 603:
                    notifyUserRemoved(jon.getInt("uid"));
                    break;

                case 700:

                    notifyModeChanged(jon.getInt("mode"));

                    break;

                case 701:
                    String kMicItem = jon.getString("kMicItem");
                    // kMicItem is a JSON string nested inside the message, decoded separately from
                    // the outer object.
                    KMicItem item = gson.fromJson(kMicItem, KMicItem.class);

                    order = jon.getInt("order");

                    notifyItemAdded(item, order);

                    break;

                case 703:

                    notifyStart();

                    break;

                case 704:
                    // propers is optional; without it, or without its start key, start is 0.
                    JSONObject propers = jon.optJSONObject("propers");
                    int start = propers != null ? propers.optInt("start") : 0;
                    notifyItemMoved(jon.getInt("itemId"), jon.getInt("time"), start);
                    break;

                case 705:
                    itemId = jon.getInt("itemId");
                    // The value read from order is passed on as the item's status.
                    int updateStatus = jon.getInt("order");

                    notifyItemUpdated(itemId, updateStatus);

                    break;

                case 706:
                    notifyPause();
                    break;
                case 707:
                    notifyResume();
                    break;
                case 708:
                    notifyStop();
                    break;

                case 709:

                    // Both fields are optional here and fall back to the optInt and optString
                    // defaults.
                    itemId = jon.optInt("itemId");
                    String reportData = jon.optString("reportData");

                    notifyItemReport(itemId, reportData);

                    break;

                default:
                    throw new RuntimeException("xxx");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    void notifyModeChanged(int mode) {
        // Iterates a weakly consistent view of the queue. Listeners added or removed meanwhile may
        // or may not be called, and no ConcurrentModificationException is thrown.
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onModeChanged(mode);
            }
        }
    }

    void notifyItemAdded(KMicItem item, int order) {
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onItemAdded(item, order);
            }
        }
    }

    void notifyUserRemoved(int uid) {
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onUserRemoved(uid);
            }
        }
    }

    void notifyStart() {
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onQueueListReady();
            }
        }
    }

    void notifyItemMoved(int itemId, int time, int start) {
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onItemMoved(itemId, time, start);
            }
        }
    }

    void notifyItemUpdated(int itemId, int order) {
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onItemUpdated(itemId, order);
            }
        }
    }

    void notifyPause() {
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onQueuePause();
            }
        }
    }

    void notifyResume() {
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onQueueResume();
            }
        }
    }

    void notifyStop() {
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onQueueStop();
            }
        }
    }

    /**
     * Listeners receive only the item id. reportData goes to KtvRoomManager afterwards, even when
     * no listener is registered.
     */
    void notifyItemReport(int itemId, String reportData) {
        for (Iterator<KMicListener> i = listeners.iterator(); i.hasNext(); ) {
            KMicListener listener = i.next();
            if (listener != null) {
                listener.onItemReport(itemId);
            }
        }
        KtvRoomManager.getInstance().reportVisit(reportData);
    }

}
