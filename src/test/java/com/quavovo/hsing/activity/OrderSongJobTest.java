/*
 * Puts Bob on the room's mic queue through his peer link, gives the user a downloaded song and
 * drives the order screens to queue it. The queue, read through Bob's link, must then hold two
 * entries, the user's second. The test then cancels that entry from the ordered list and waits for
 * the queue to shrink back to one.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.json.JSONArray;
import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** K7: a downloaded song goes on the mic queue behind the singer's; my own request can be taken back. */
public class OrderSongJobTest extends RoomTest {

    @Test
    public void queuesASongAndCancelsIt() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", null);
        Peer bobInRoom = peer(bob).join(stage, null);
        // Bob's own request takes the queue's first slot, so the user's lands at index 1.
        bobInRoom.link.call("/kroom/mic/join", "song", 7, "time", 200, "name", "Bob's song", "lyric", "");
        // Song id 42 is the value checked later in the queue entry's song field.
        downloaded(ann, 42, "Moon River");
        logIn(ann, "secret");
        enter("Bob's stage");

        host.tap(R.id.order_mic_iv);
        // These four taps run in order, each waiting for its text to appear before tapping it.
        tapWhenShown("Bob's song");
        tapWhenShown(app.getString(R.string.kroom_songlist));
        tapWhenShown(app.getString(R.string.order_accompany));
        tapWhenShown(app.getString(R.string.order_microphone));
        assertTrue(host.runUntil(() -> bobInRoom.link.items().length() == 2, 10000));
        JSONArray queue = bobInRoom.link.items();
        // Index 1 is the user's entry behind Bob's at index 0. The song name sits under
        // propers.songName, while the song id is at the entry's top level.
        assertEquals(ann.uid, queue.getJSONObject(1).getInt("uid"));
        assertEquals("Moon River", queue.getJSONObject(1).getJSONObject("propers").getString("songName"));
        assertEquals(42, queue.getJSONObject(1).getInt("song"));
        assertTrue(host.runUntil(() -> app.getString(R.string.join_mic_success).equals(toast()), 10000));
        // The room's line about the order is formatted with the user's nick and the song name.
        assertTrue(host.runUntil(() -> host.find(app.getString(R.string.kroom_i_order_song_s, "Ann", "Moon River")) != null, 10000));

        host.tap(R.id.order_mic_iv);
        tapWhenShown("Moon River");
        RecyclerView ordered = (RecyclerView) host.find(R.id.ordered_recycler_view);
        // Child 1 of the ordered list is clicked as the user's row, the second, matching the queue
        // position.
        ordered.getChildAt(1).findViewById(R.id.cancel_layout).performClick();
        tapWhenShown(app.getString(R.string.ok));
        assertTrue(host.runUntil(() -> app.getString(R.string.has_delete).equals(toast()), 10000));
        assertTrue(host.runUntil(() -> bobInRoom.link.items().length() == 1, 10000));
    }
}
