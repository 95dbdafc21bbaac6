/*
 * Turns JSON room events into calls on registered KRoomListener objects. One lazily created
 * instance owns a Gson set up with a custom adapter for int values, plus a concurrent queue of
 * listeners that may be added or removed while events are being dispatched. dispatchEvent reads
 * the integer "method" code and pulls the needed fields, parsing nested user objects from JSON
 * strings with Gson. It then calls one notify method, which hands the values to each listener in
 * registration order on the calling thread.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.json.IntegerTypeAdapter;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class KRoomEventDispatcher {
    static String TAG = "KRoomEventDispatch";
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    static KRoomEventDispatcher instance = null;
    /**
     * Iterators over this queue are weakly consistent, so a listener added or removed during a
     * dispatch does not throw ConcurrentModificationException; delivery follows insertion order.
     */
    private ConcurrentLinkedQueue<KRoomListener> listeners = new ConcurrentLinkedQueue<>();

    private com.google.gson.Gson gson;
    
    /**
     * The outer null check skips the lock once the instance exists; the inner one keeps two
     * threads that both saw null from each creating a dispatcher.
     */
    public static KRoomEventDispatcher getInstance()
    {
        if (instance == null) {
            synchronized (KRoomEventDispatcher.class) {
                if (instance == null)
                    instance = new KRoomEventDispatcher();
            }
        }
        return instance;
    }
    private KRoomEventDispatcher() {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        // Applies to every primitive int field that Gson fills while parsing event payloads with
        // this instance.
        builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
        gson = builder.create();
    }
    public void addListener(KRoomListener l)
    {
        if (l != null) {
            // Removing first, by equals, keeps a listener from being queued twice; re-adding an
            // existing listener moves it to the end of the delivery order.
            listeners.remove(l);
            listeners.add(l);
        }
    }
    public void removeListener(KRoomListener l) {
        listeners.remove(l);
    }
    /**
     * Every field is read before the chosen notify method runs, so a missing or wrongly typed
     * required key throws JSONException and no listener sees that event. Gson parse errors are
     * unchecked and are not caught here.
     */
    public void dispatchEvent(JSONObject js) {
        try {
            switch (js.getInt("method")) {
                case 600:
                    notifyRoomJoined(js.getInt("roomId"));
                    break;
                case 601:
                    notifyRoomError(js.getInt("roomId"), js.getInt("rescode"), js.getString("reason"));
                    break;
                case 602:
                    // User fields carry the user object as JSON text, so they are read as strings
                    // and then parsed separately by Gson.
                    notifyUserLeave(gson.fromJson(js.getString("user"), KRoomUserInfo.class));
                    break;
                case 603:
                    notifyUserEnter(gson.fromJson(js.getString("user"), KRoomUserInfo.class));
                    break;
                case 604:
                    notifyUserKicked(gson.fromJson(js.getString("user"), KRoomUserInfo.class));
                    break;
                case 605:
                    notifyMessage(js.getString("msg"),
                            gson.fromJson(js.getString("from"), KRoomUserInfo.class),
                            gson.fromJson(js.getString("to"), KRoomUserInfo.class),
                            js.getInt("timestamp"));
                    break;
                case 624:
                    notifyUserMuted(gson.fromJson(js.getString("op"), KRoomUserInfo.class),
                            gson.fromJson(js.getString("user"), KRoomUserInfo.class),
                            js.getInt("time"),
                            js.getString("reason"));
                    break;
                // The role comes from optInt, so a missing role is passed on as 0 rather than
                // dropping the event.
                case 615:
                    notifyRoleChanged(gson.fromJson(js.getString("user"), KRoomUserInfo.class),
                            js.optInt("role"),
                            gson.fromJson(js.getString("admin"), KRoomUserInfo.class));
                    break;
                case 606:
                    try {
                        // UserListTypeToken captures List<KRoomUserInfo> as a full generic type,
                        // so Gson builds KRoomUserInfo elements instead of generic maps.
                        notifyUserList(gson.fromJson(js.getString("users"), new UserListTypeToken(this).getType()));
                    }catch (JSONException ex) {
                        // A missing "users" key ends the dispatch quietly, without the stack trace
                        // that the outer catch prints.
                        return;
                    }
                    break;
                case 625:
                    notifyRoomClosed();
                    break;
                case 621:
                    notifyStateChanged();
                    break;
                // optInt yields 0 when "reason" is absent, so these two events are never rejected
                // for a missing field.
                case 620:
                    notifyModeChanged(js.optInt("reason"));
                    break;
                case 626:
                    notifyCodeChanged(js.optInt("reason"));
                    break;
                default:
                    // Unknown method codes throw an unchecked exception that the JSONException
                    // handler below does not catch, so it reaches the caller of dispatchEvent.
                    throw new RuntimeException("xxx");
            }
        } catch (JSONException ex) {
            // The error is only printed, and dispatchEvent returns normally.
            ex.printStackTrace();
        }
    }


    /**
     * Like every notify method here, this loops over the queue on the current thread; an exception
     * thrown by one listener stops delivery to the listeners after it.
     */
    void notifyRoomJoined(final int roomId) {
        for (KRoomListener listener : listeners) {
            if (listener != null) {
                listener.onUserLeft(roomId);
            }
        }
    }
    void notifyRoomError(final int chatroomId, final int id, final String code) {
        for (KRoomListener listener : listeners) {
            if (listener != null) {
                listener.onMessage(chatroomId, id, code);
            }
        }
    }
    void notifyUserEnter(final KRoomUserInfo info) {
        for (KRoomListener manager : listeners) {
            if (manager != null) {
                manager.onUserJoined(info);
            }
        }
    }

    void notifyUserLeave(final KRoomUserInfo info) {
        for (KRoomListener manager : listeners) {
            if (manager != null) {
                manager.onUserUpdated(info);
            }
        }
    }

    void notifyUserKicked(final KRoomUserInfo info) {
        for (KRoomListener manager : listeners) {
            if (manager != null) {
                manager.onUserChanged(info);
            }
        }
    }

    void notifyMessage(final String msg,
                       final KRoomUserInfo from,
                       final KRoomUserInfo to,
                       final int timestamp) {
        for (KRoomListener manager : listeners) {
            if (manager != null) {
                manager.onInvited(msg, from, to, timestamp);
            }
        }
    }

    void notifyUserMuted(final KRoomUserInfo op,
                         final KRoomUserInfo user,
                         final int time,
                         final String reason) {
        for (KRoomListener manager : listeners) {
            if (manager != null) {
                manager.onUserKicked(op, user, time,reason);
            }
        }
    }

    void notifyRoleChanged(final KRoomUserInfo user, final int role, final KRoomUserInfo op) {
        // The role is written into the parsed user before the fan-out, so all listeners receive
        // the same already-updated object.
        user.setRole(role);
        for (KRoomListener manager : listeners) {
            if (manager != null) {
                manager.onUserSwapped(user, op);
            }
        }
    }


    /**
     * All listeners get the same list instance, so a change one listener makes to it is visible to
     * the listeners called after it.
     */
    void notifyUserList(final List<KRoomUserInfo> users) {
        for (KRoomListener manager : listeners) {
            if (manager != null) {
                manager.onUserList(users);
            }
        }
    }

    void notifyRoomClosed() {
        for (KRoomListener listener : listeners) {
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    void notifyStateChanged() {
        for (KRoomListener listener : listeners) {
            if (listener != null) {
                listener.onError();
            }
        }
    }
    private void notifyModeChanged(final int mode) {
        for (KRoomListener listener : listeners) {
            if (listener != null) {
                listener.onSeatFreed(mode);
            }
        }
    }
    private void notifyCodeChanged(final int reason) {
        for (KRoomListener listener : listeners) {
            if (listener != null) {
                listener.onRoomClosed(reason);
            }
        }
    }

}
