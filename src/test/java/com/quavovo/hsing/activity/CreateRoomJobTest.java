/*
 * Ann creates a room from My rooms: she confirms the cost dialog, takes a cover photo, types a
 * name, opens the password row and confirms it, then submits. joined() waits for the new room's
 * screen. The room is then looked up on the server by its rid and checked for owner, name, type 2,
 * the password shown earlier and the uploaded cover.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** K4: creating a room from My rooms: the cost confirmed, cover, name and a password; the new room opens. */
public class CreateRoomJobTest extends RoomTest {

    @Test
    public void createsARoomWithCoverAndPasswordAndEntersIt() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        logIn(ann, "secret");
        tapWhenShown(app.getString(R.string.main_tab_kroom));
        tapWhenShown(app.getString(R.string.my_kroom));
        waitFor(MyKroomActivity.class);
        tapWhenShown(app.getString(R.string.create_kroom));
        tapWhenShown(app.getString(R.string.continue_create));
        waitFor(EditKRoomActivity.class);

        host.tap(R.id.edit_kroom_add_cover);
        tapWhenShown(app.getString(R.string.photograph));
        // The change-photo label shows only once a cover has been taken, so it is used to wait for
        // the photo step to finish.
        assertTrue(host.runUntil(() -> host.find(R.id.change_photo_tv).isShown(), 10000));
        host.type(R.id.edit_kroom_name_et, "Ann's stage");
        host.tap(R.id.edit_kroom_pwd_rlayout);
        // The password row's text is read before confirming, so it can be checked later against
        // the password the server stored.
        String shown = ((TextView) host.find(R.id.edit_kroom_pwd_tv)).getText().toString();
        tapWhenShown(app.getString(R.string.confirm));
        host.tap(R.id.edit_kroom_confirm_tv);

        KRoomActivity room = joined();
        assertEquals(app.getString(R.string.create_kroom_success), toast());
        RoomState.Room created = server.state.rooms.byRid(room.room.getRid());
        assertEquals(ann.uid, created.owner);
        assertEquals("Ann's stage", created.rname);
        assertEquals(2, created.type);
        // The shown text must be the formatted label holding the server's own password, so the app
        // showed the password that was saved.
        assertEquals(app.getString(R.string.enter_by_passward_s, created.passwd), shown);
        // picUrl is a full URL, and server.state.files keys uploads by the path from /kroom/ on.
        // If /kroom/ were missing, indexOf gives -1 and substring throws, failing the test.
        assertTrue(server.state.files.containsKey(created.picUrl.substring(created.picUrl.indexOf("/kroom/"))));
    }
}
