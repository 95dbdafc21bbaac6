package com.quavovo.hsing.activity;

import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;
import com.quavovo.hsing.utils.AppPrefs;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** The saved password: an entry uses it without asking; once the owner changed it, the app says so and asks. */
public class RoomPasswordRulesTest extends RoomTest {

    @Test
    public void savedPasswordEntersUntilTheOwnerChangesIt() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", "2468");
        logIn(ann, "secret");
        AppPrefs.getInstance().setKroomPassword(stage.rid, "2468");   // saved at an earlier entry (K5)
        tapWhenShown(app.getString(R.string.main_tab_kroom));
        tapWhenShown("Bob's stage");
        joined();
        host.back();
        tapWhenShown(app.getString(R.string.kroom_exit));

        stage.passwd = "1357";
        tapWhenShown("Bob's stage");
        waitFor(KRoomActivity.class);
        assertTrue(host.runUntil(() -> app.getString(R.string.password_has_change).equals(toast()), 10000));
        assertTrue(host.runUntil(() -> host.find(R.id.temp_et) != null && host.find(R.id.temp_et).isShown(), 10000));
    }
}
