package standin.room;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.proto.Gateway;

/**
 * Stand-in for the room link of the app's protocol library (the KTV part of libproto-jni, which
 * can't be had here): one user's connection to the room server, which is the stand-in server's
 * /kroom/ calls on the gateway host. It sends the room and mic calls, polls every 20 ms for the
 * events and voice frames waiting for this user (sending the frames sung since the last poll), keeps
 * the room as last seen, which the natives' getters read, and hands each event on. The room is
 * updated before the events of the same answer go on, so a getter already shows what an event tells.
 */
public final class RoomLink {

    /** Where the events go: the app's callbackProto, or a list when a test plays a second member. */
    public interface Events {
        void on(JSONObject event);
    }

    /** A voice frame: the stream (the mic item), its time stamp in ms and its bytes. */
    public static final class Frame {
        public final int stream;
        public final int ts;
        public final byte[] data;

        Frame(int stream, int ts, byte[] data) {
            this.stream = stream;
            this.ts = ts;
            this.data = data;
        }
    }

    public final String host;
    public final int uid;
    private final String token;
    private final Events events;
    private volatile JSONObject room = new JSONObject();
    private int version;
    private volatile boolean in;
    private final List<Frame> outgoing = new ArrayList<Frame>();
    public final ConcurrentLinkedQueue<Frame> heard = new ConcurrentLinkedQueue<Frame>();
    private volatile Thread poller;
    /** Polls that failed in a row; the link counts as lost after a few. */
    private int failures;

    public RoomLink(String host, int uid, String token, Events events) {
        this.host = host;
        this.uid = uid;
        this.token = token;
        this.events = events;
    }

    /** Starts polling (again after a loss). */
    public synchronized void start() {
        if (poller != null) {
            return;
        }
        failures = 0;
        poller = new Thread("kroom-link-" + uid) {
            @Override
            public void run() {
                while (poller == this) {
                    List<Frame> frames;
                    synchronized (outgoing) {
                        frames = new ArrayList<Frame>(outgoing);
                        outgoing.clear();
                    }
                    call("/kroom/poll", "frames", encode(frames));
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        poller.start();
    }

    public synchronized void stop() {
        poller = null;
        in = false;
        room = new JSONObject();
        version = 0;
        heard.clear();
    }

    public boolean isIn() {
        return in;
    }

    /** A frame for the room, sent with the next poll. */
    public void send(int stream, byte[] data, int length, int ts) {
        synchronized (outgoing) {
            outgoing.add(new Frame(stream, ts, java.util.Arrays.copyOf(data, length)));
        }
    }

    /** One call to the room server; its answer is handled before this returns. */
    public synchronized boolean call(String path, Object... nameValues) {
        Object[] all = new Object[nameValues.length + 6];
        System.arraycopy(new Object[] {"uid", uid, "token", token, "version", version}, 0, all, 0, 6);
        System.arraycopy(nameValues, 0, all, 6, nameValues.length);
        JSONObject answer = post(path, all);
        if (answer == null) {
            // the room server is out of reach: after a few tries the library reports the link lost
            if (in && ++failures == 5) {
                in = false;
                poller = null;
                deliver(event(17, 621));
            }
            return false;
        }
        failures = 0;
        try {
            boolean wasIn = in;
            in = answer.optBoolean("in");
            if (answer.has("room")) {
                version = answer.getInt("version");
                room = answer.getJSONObject("room");
            }
            JSONArray voice = answer.optJSONArray("voice");
            for (int i = 0; voice != null && i < voice.length(); i++) {
                JSONObject f = voice.getJSONObject(i);
                heard.add(new Frame(f.getInt("stream"), f.getInt("ts"), Base64.getDecoder().decode(f.getString("data"))));
            }
            JSONArray list = answer.getJSONArray("events");
            for (int i = 0; i < list.length(); i++) {
                deliver(list.getJSONObject(i));
            }
            if (wasIn && !in && list.length() == 0 && path.equals("/kroom/poll")) {
                // the room server no longer has this member (it lost the connection): link lost
                poller = null;
                deliver(event(17, 621));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private void deliver(JSONObject event) {
        events.on(event);
    }

    private static JSONObject event(int type, int method) {
        try {
            return new JSONObject().put("callback_type", type).put("method", method);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the room as last seen ----

    /** The room's info (KRoomInfo's JSON), or null outside a room. */
    public JSONObject info() {
        return room.optJSONObject("info");
    }

    public JSONObject owner() {
        return room.optJSONObject("owner");
    }

    /** "users" (online), "admins", "vips" or "blacks". */
    public JSONArray list(String name) {
        JSONArray list = room.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    /** A user in this room: online, or in its role lists. */
    public JSONObject user(int uid) {
        for (String name : new String[] {"users", "admins", "vips", "blacks"}) {
            JSONArray list = list(name);
            for (int i = 0; i < list.length(); i++) {
                if (list.optJSONObject(i).optInt("uid") == uid) {
                    return list.optJSONObject(i);
                }
            }
        }
        JSONObject owner = owner();
        return owner != null && owner.optInt("uid") == uid ? owner : null;
    }

    public JSONArray items() {
        return list("itemlist");
    }

    // ---- the wire ----

    private static String encode(List<Frame> frames) {
        JSONArray list = new JSONArray();
        try {
            for (Frame f : frames) {
                list.put(new JSONObject().put("stream", f.stream).put("ts", f.ts)
                        .put("data", Base64.getEncoder().encodeToString(f.data)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list.toString();
    }

    private JSONObject post(String path, Object... nameValues) {
        return Gateway.post(host, path, 3000, nameValues);
    }
}
