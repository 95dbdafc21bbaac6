/*
 * Ann creates a room, enters it and opens its info screen from the room menu. There she edits the
 * intro, sets a new cover from the camera option, and switches entry to a password. Each change is
 * checked on the server's room record, and the intro and cover are also checked on screen.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;
import com.quavovo.hsing.activity.EditActivity;
import com.quavovo.hsing.activity.KRoomActivity;
import com.quavovo.hsing.activity.KRoomInfoActivity;
import com.quavovo.hsing.activity.KRoomSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.RoomState;
import standin.server.State;

/** K11: the owner's room info: the intro edited, a new cover, and entry by a password. */
public class RoomInfoJobTest extends RoomTest {

    @Test
    public void ownerEditsIntroCoverAndEntry() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        RoomState.Room stage = room(ann, "Ann's stage", null);
        logIn(ann, "secret");
        KRoomActivity room = enter("Ann's stage");
        shadowOf(room).clickMenuItem(R.id.menu_kroom_info);
        waitFor(KRoomInfoActivity.class);
        // The number row shows the room id through the kroom_number format.
        assertEquals(app.getString(R.string.kroom_number, stage.rid), ((TextView) host.find(R.id.room_number_tv)).getText().toString());

        host.tap(R.id.room_profile_layout);
        waitFor(EditActivity.class);
        assertTrue(host.runUntil(() -> host.find(app.getString(R.string.save)) != null, 10000));
        host.type(R.id.edit_activity_et, "We sing jazz");
        tapWhenShown(app.getString(R.string.save));
        waitFor(KRoomInfoActivity.class);
        // The server's intro is already updated once the info screen is back.
        assertEquals("We sing jazz", stage.intro);
        assertTrue(host.runUntil(() -> host.find("We sing jazz") != null, 10000));

        // The toast count is taken first, so the wait below needs a new toast rather than an
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        host.tap(R.id.room_modify_cover_tv);
        tapWhenShown(app.getString(R.string.photograph));
        assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
        assertEquals(app.getString(R.string.modify_success), toast());
        // The new cover's URL carries "/kroom/" followed by the room id.
        assertTrue(stage.picUrl.contains("/kroom/" + stage.rid));

        host.tap(R.id.room_enter_permission_layout);
        waitFor(KRoomSettingActivity.class);
        host.tap(R.id.password_layout);
        tapWhenShown(app.getString(R.string.confirm));
        waitFor(KRoomInfoActivity.class);
        // After the password entry is confirmed, the room's type becomes 2.
        assertTrue(host.runUntil(() -> stage.type == 2, 10000));
        // The room gets a four-digit password without the user typing one.
        assertTrue(stage.passwd.matches("\\d{4}"));
    }
}
