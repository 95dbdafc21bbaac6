package standin.room;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.KMicJNI;

/**
 * Stand-in for the mic-queue natives of the app's protocol library (KMicJNI in libproto-jni): the
 * queue lives on the room server, reached through the app's RoomLink (see ShadowKRoomJNI); its
 * changes come back as callback type 18. getVoiceData hands out the singer's frames the link
 * received, without waiting.
 */
@Implements(value = KMicJNI.class, isInAndroidSdk = false)
public class ShadowKMicJNI {
    /** Queues a song: (song id, its length in seconds, its name, its lyric's address). */
    @Implementation
    protected static void joinQueue(int song, int seconds, String name, String lyricUrl) {
        ShadowKRoomJNI.call("/kroom/mic/join", "song", song, "time", seconds, "name", name, "lyric", lyricUrl);
    }

    @Implementation
    protected static void leaveQueue() {
        ShadowKRoomJNI.call("/kroom/mic/leave");
    }

    @Implementation
    protected static void removeItem(int itemId) {
        ShadowKRoomJNI.call("/kroom/mic/remove", "item", itemId);
    }

    /** The singer begins the item at the head of the queue, which lasts this many seconds. */
    @Implementation
    protected static void changeTime(int itemId, int seconds) {
        ShadowKRoomJNI.call("/kroom/mic/start", "item", itemId, "time", seconds);
    }

    @Implementation
    protected static void syncList() {
        ShadowKRoomJNI.call("/kroom/mic/sync");
    }

    @Implementation
    protected static String getItemList() {
        RoomLink link = ShadowKRoomJNI.link();
        try {
            return new JSONObject().put("itemlist", link == null ? new org.json.JSONArray() : link.items()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next frame: its length, with info[0] its stream and info[1] its time stamp; 0 when none waits. */
    @Implementation
    protected static int getVoiceData(byte[] buffer, int[] info) {
        RoomLink link = ShadowKRoomJNI.link();
        RoomLink.Frame frame = link == null ? null : link.heard.poll();
        if (frame == null) {
            return 0;
        }
        int length = Math.min(frame.data.length, buffer.length);
        System.arraycopy(frame.data, 0, buffer, 0, length);
        info[0] = frame.stream;
        info[1] = frame.ts;
        return length;
    }

    /** The frames come as the room server relays them; the player's measured frame length changes nothing here. */
    @Implementation
    protected static int setJitterGap(float gap) {
        return 0;
    }
}
