/*
 * Gives Ann a room on the server before she logs in, then opens My rooms. The one-room notice must
 * show and be disabled, and the create button must be absent.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;

import standin.server.State;

/** Someone who has a room already can't create another: the button says so and does nothing. */
public class CreateLimitRulesTest extends RoomTest {

    @Test
    public void ownerOfARoomCannotCreateAnother() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        // No password is passed here, unlike the password room in EnterRoomJobTest.
        room(ann, "Ann's room", null);
        logIn(ann, "secret");
        tapWhenShown(app.getString(R.string.main_tab_kroom));
        tapWhenShown(app.getString(R.string.my_kroom));
        waitFor(MyKroomActivity.class);
        String onlyOne = app.getString(R.string.everyone_only_can_create_one_kroom);
        assertTrue(host.runUntil(() -> host.find(onlyOne) != null, 10000));
        // The notice takes the create button's place but is disabled, so tapping it starts
        // nothing.
        assertFalse(host.find(onlyOne).isEnabled());
        assertNull(host.find(app.getString(R.string.create_kroom)));
    }
}
