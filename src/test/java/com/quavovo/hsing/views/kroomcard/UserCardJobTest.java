package com.quavovo.hsing.views.kroomcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** K10: the owner opens members' cards from the audience row, makes one an admin and mutes another. */
public class UserCardJobTest extends RoomTest {

    @Test
    public void ownerSetsAnAdminAndMutesAGuest() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        State.Account cid = account("+886-933333333", "secret", "Cid");
        RoomState.Room stage = room(ann, "Ann's stage", null);
        peer(bob).join(stage, null);
        Peer cidInRoom = peer(cid).join(stage, null);
        logIn(ann, "secret");
        enter("Ann's stage");
        ViewGroup audience = (ViewGroup) host.find(R.id.kroom_audience_llayout);
        // Cards are opened only after the second audience slot has a tag.
        assertTrue(host.runUntil(() -> audience.getChildAt(1).getTag() != null, 10000));

        audience.getChildAt(0).performClick();
        // The card must show the first member's nickname before its manager menu is used.
        assertTrue(host.runUntil(() -> host.find(R.id.kroom_card_nick_tv) != null
                && "Bob".equals(((TextView) host.find(R.id.kroom_card_nick_tv)).getText().toString()), 10000));
        host.tap(R.id.kroom_card_manager_tv);
        tapWhenShown(app.getString(R.string.set_as_manager));
        assertTrue(host.runUntil(() -> app.getString(R.string.set_to_manager_success).equals(toast()), 10000));
        assertEquals(Integer.valueOf(400), stage.roles.get(bob.uid));
        assertTrue(host.runUntil(() -> host.find(app.getString(R.string.kroom_set_who_to_manager_s, "Bob")) != null, 10000));

        host.tap(R.id.kroom_card_close_iv);
        audience.getChildAt(1).performClick();
        assertTrue(host.runUntil(() -> "Cid".equals(((TextView) host.find(R.id.kroom_card_nick_tv)).getText().toString()), 10000));
        host.tap(R.id.kroom_card_manager_tv);
        tapWhenShown(app.getString(R.string.ban_to_post));
        assertTrue(host.runUntil(() -> app.getString(R.string.ban_to_post_success).equals(toast()), 10000));
        assertEquals(Integer.valueOf(2000), stage.roles.get(cid.uid));
        // The mute must also reach the muted member's own peer, which has to hear message 615.
        assertTrue(host.runUntil(() -> cidInRoom.heard(615) != null, 10000));
    }
}
