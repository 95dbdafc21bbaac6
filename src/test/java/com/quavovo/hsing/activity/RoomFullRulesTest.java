package com.quavovo.hsing.activity;

import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** A full room refuses the entry: the app says so and closes the room screen. */
public class RoomFullRulesTest extends RoomTest {

    @Test
    public void fullRoomIsLeftWithItsReason() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", null);
        stage.limit = 1;
        peer(bob).join(stage, null);
        logIn(ann, "secret");
        tapWhenShown(app.getString(R.string.main_tab_kroom));
        tapWhenShown("Bob's stage");
        // The room screen may close before a look at it: its refusal is what tells it opened.
        assertTrue(host.runUntil(() -> app.getString(R.string.kroom_is_full).equals(toast()), 20000));
        waitFor(MainActivity.class);
    }
}
