/*
 * Creates two rooms and puts Bob into his own as a live peer, so it has one user online and the
 * other has none. Ann opens the Rooms tab, where the busier room must come first. Ann then enters
 * it, which is checked from both sides: Bob's connection sees her arrive, and Ann's room shows two
 * online.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;
import com.quavovo.hsing.activity.KRoomActivity;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** K1: the Rooms tab lists the hot rooms, the busiest first, and a tap on one enters it. */
public class HotRoomsJobTest extends RoomTest {

    @Test
    public void listsTheBusiestRoomFirstAndEntersOne() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        State.Account cid = account("+886-933333333", "secret", "Cid");
        room(cid, "Quiet corner", null);
        RoomState.Room stage = room(bob, "Bob's stage", null);
        // Bob's presence is what ranks his stage above the quiet corner.
        Peer bobInRoom = peer(bob).join(stage, null);
        logIn(ann, "secret");

        tapWhenShown(app.getString(R.string.main_tab_kroom));
        RecyclerView grid = (RecyclerView) host.find(R.id.k_hot_recycler_view);
        // 3 children means the header plus the two rooms.
        assertTrue(host.runUntil(() -> grid.getChildCount() == 3, 10000));
        // position 0 is the header; the room with someone in it comes first
        assertEquals("Bob's stage", ((TextView) grid.getChildAt(1).findViewById(R.id.hot_room_name_tv)).getText().toString());
        assertEquals(app.getString(R.string.online_num, 1),
                ((TextView) grid.getChildAt(1).findViewById(R.id.room_online_count_tv)).getText().toString());
        assertEquals("Quiet corner", ((TextView) grid.getChildAt(2).findViewById(R.id.hot_room_name_tv)).getText().toString());

        tapWhenShown("Bob's stage");
        KRoomActivity room = joined();
        // Bob's connection lists 2 users once Ann has joined.
        assertTrue(host.runUntil(() -> bobInRoom.link.list("users").length() == 2, 20000));
        // The message Bob's peer received under 603 names Ann as the user.
        assertEquals("Ann", bobInRoom.heard(603).getJSONObject("user").getString("nick"));
        String two = app.getString(R.string.kroom_online_num_d, 2);
        // Ann's own screen also updates its online count to 2.
        assertTrue(host.runUntil(() -> two.equals(((TextView) room.findViewById(R.id.kroom_online_num_tv)).getText().toString()), 10000));
    }
}
