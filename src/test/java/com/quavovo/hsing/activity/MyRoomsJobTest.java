package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.StandInServer;
import standin.server.State;

/**
 * K3: My rooms (from the Rooms tab) lists the rooms I created and those I manage; an admin enters without the password.
 * A failed request ends the loading.
 */
public class MyRoomsJobTest extends RoomTest {

    @Test
    public void listsCreatedAndManagedRoomsAndEntersOne() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        room(ann, "Ann's room", null);
        room(bob, "Not mine", null);
        RoomState.Room managed = room(bob, "Bob's locked room", "4321");
        managed.roles.put(ann.uid, 400);
        logIn(ann, "secret");
        tapWhenShown(app.getString(R.string.main_tab_kroom));

        // A server error ends the loading instead of leaving it up.
        StandInServer.Endpoint myRooms = server.on("act:KTV.GetMyRoom", r -> {
            throw new IllegalStateException("down");
        });
        tapWhenShown(app.getString(R.string.my_kroom));
        waitFor(MyKroomActivity.class);
        assertTrue(host.runUntil(() -> !host.find(R.id.loading_view).isShown(), 10000));
        host.back();
        server.on("act:KTV.GetMyRoom", myRooms);

        tapWhenShown(app.getString(R.string.my_kroom));
        waitFor(MyKroomActivity.class);

        assertTrue(host.runUntil(() -> host.find("Ann's room") != null, 10000));
        assertNotNull(host.find(app.getString(R.string.i_create_kroom)));
        assertNotNull(host.find(app.getString(R.string.i_manager_kroom)));
        assertNull(host.find("Not mine"));
        tapWhenShown("Bob's locked room");
        KRoomActivity room = joined();
        assertEquals(managed.rid, room.room.getRid());
    }
}
