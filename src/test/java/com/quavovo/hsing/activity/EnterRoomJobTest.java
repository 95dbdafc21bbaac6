/*
 * Bob owns a room with a password and is inside it through a peer link. Ann enters it from the
 * rooms tab, types a wrong password and is refused, then types the right one and joins. Bob's link
 * must then hear a 603 message carrying Ann's nick. The password must also be saved in AppPrefs
 * under the room's rid.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;
import com.quavovo.hsing.utils.AppPrefs;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** K5: a room with a password asks for it; a wrong one is refused and asked again, the right one enters. */
public class EnterRoomJobTest extends RoomTest {

    @Test
    public void entersWithThePasswordAfterAWrongOne() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", "2468");
        // The peer is a second client in the room, through which the test reads the room's user
        // list and the messages another member gets.
        Peer bobInRoom = peer(bob).join(stage, null);
        logIn(ann, "secret");
        tapWhenShown(app.getString(R.string.main_tab_kroom));
        tapWhenShown("Bob's stage");
        waitFor(KRoomActivity.class);

        assertTrue(host.runUntil(() -> host.find(R.id.temp_et) != null && host.find(R.id.temp_et).isShown(), 10000));
        host.type(R.id.temp_et, "1357");
        String wrong = app.getString(R.string.kroom_pwd_err_input_again);
        assertTrue(host.runUntil(() -> wrong.equals(toast()), 10000));
        // After the wrong password the room still lists one user, Bob, so Ann was not let in.
        assertEquals(1, bobInRoom.link.list("users").length());

        // The password field is shown again after the refusal, so the same field takes the second
        // attempt.
        assertTrue(host.runUntil(() -> host.find(R.id.temp_et) != null && host.find(R.id.temp_et).isShown(), 10000));
        host.type(R.id.temp_et, "2468");
        joined();
        // The message is awaited because it reaches Bob's link only after Ann has joined on the
        // server.
        assertTrue(host.runUntil(() -> bobInRoom.heard(603) != null, 10000));
        assertEquals("Ann", bobInRoom.heard(603).getJSONObject("user").getString("nick"));
        // saved for the next entry
        assertTrue(host.runUntil(() -> "2468".equals(AppPrefs.getInstance().getKroomPassword(stage.rid)), 10000));
    }
}
