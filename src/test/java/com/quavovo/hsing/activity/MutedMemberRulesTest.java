/*
 * Puts the user in another member's room with a role value already set for the user on that room.
 * Sending a line must be refused in the app with a toast, and the other member must never receive
 * it.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** A muted member's line is refused by the app and never reaches the room. */
public class MutedMemberRulesTest extends RoomTest {

    @Test
    public void mutedMemberCannotPost() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", null);
        // The role is stored on the room before the user enters, so it is in place from the first
        // moment in the room.
        stage.roles.put(ann.uid, 2000);
        Peer bobInRoom = peer(bob).join(stage, null);
        logIn(ann, "secret");
        enter("Bob's stage");
        // Waits for Bob's peer to record event 603 before typing, so the send below comes after
        // that event has arrived.
        assertTrue(host.runUntil(() -> bobInRoom.heard(603) != null, 10000));

        host.type(R.id.edit_item_input, "Can you hear me");
        host.tap(R.id.chat_bottombar_action);
        assertEquals(app.getString(R.string.you_ban_to_post), toast());
        // A further second gives a line that had been sent time to arrive before event 605 is
        // checked to be absent.
        host.run(1000);
        assertNull(bobInRoom.heard(605));
    }
}
