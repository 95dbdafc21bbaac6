/*
 * Takes Ann into Bob's room three times and checks what Bob's connected peer sees. Leaving with
 * the exit confirmation must send Bob a 602 message naming Ann and drop her from the user list. A
 * room server restarted with the same accounts and rooms must take her back after Retry. A kick
 * from Bob must return her to the main screen with a toast.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.StandInServer;
import standin.server.State;

/** K12: leaving a room, joining again after the room server was lost, and being put out by the owner. */
public class LeaveRoomJobTest extends RoomTest {

    @Test
    public void leavesReconnectsAndIsKickedOut() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", null);
        Peer bobInRoom = peer(bob).join(stage, null);
        logIn(ann, "secret");
        enter("Bob's stage");
        host.back();
        tapWhenShown(app.getString(R.string.kroom_exit));
        waitFor(MainActivity.class);
        // Bob's peer must hear a 602 message whose user is Ann.
        assertTrue(host.runUntil(() -> bobInRoom.heard(602) != null, 10000));
        assertEquals(ann.uid, bobInRoom.heard(602).getJSONObject("user").getInt("uid"));
        assertEquals(1, bobInRoom.link.list("users").length());

        // the room server goes away and comes back with what it keeps
        enter("Bob's stage");
        // Stopping the server while Ann is in the room must bring up the connection-failed
        // message.
        server.stop();
        assertTrue(host.runUntil(() -> host.find(app.getString(R.string.connect_failed)) != null, 20000));
        State kept = server.state;
        // A fresh server starts empty, so the accounts and rooms from the old state are copied in
        // before it starts.
        server = new StandInServer(app.getString(R.string.real_domain), null);
        server.state.accounts.addAll(kept.accounts);
        server.state.rooms.rooms.addAll(kept.rooms.rooms);
        server.start();
        tapWhenShown(app.getString(R.string.retry));
        // Bob joins again too, since his link was to the stopped server.
        Peer bobAgain = peer(bob).join(stage, null);
        assertTrue(host.runUntil(() -> bobAgain.link.list("users").length() == 2, 20000));

        // Bob kicks Ann with a time of 10. She must land on the main screen with the kick toast,
        // leaving one user in the room.
        bobAgain.link.call("/kroom/kick", "target", ann.uid, "time", 10);
        waitFor(MainActivity.class);
        assertEquals("kicked out by Bob", toast());
        assertEquals(1, bobAgain.link.list("users").length());
    }
}
