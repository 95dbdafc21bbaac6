/*
 * Creates two rooms owned by another account and searches the Rooms tab by one room's number. It
 * enters that room from the results, then checks from the owner's side, through a second peer
 * joining the same room, that the searching user is listed in it.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** K2: the search bar on the Rooms tab finds a room by its number, and its row enters it. */
public class SearchRoomJobTest extends RoomTest {

    @Test
    public void findsARoomByNumberAndEntersIt() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        // A second room exists alongside the one that is searched for.
        room(bob, "Other room", null);
        RoomState.Room stage = room(bob, "Bob's stage", null);
        logIn(ann, "secret");
        tapWhenShown(app.getString(R.string.main_tab_kroom));
        tapWhenShown("Search");
        waitFor(SearchKRoomActivity.class);

        String hint = app.getString(R.string.hint_search_kroom);
        // The typed text is the room's server id; the next line submits it by calling the field's
        // search editor action directly, not through pressAction.
        host.type(hint, String.valueOf(stage.rid));
        ((TextView) host.find(hint)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapWhenShown("Bob's stage");
        KRoomActivity room = joined();
        assertEquals(stage.rid, room.room.getRid());
        // Bob joins as a peer after Ann, and the first entry of the user list he receives must be
        // Ann.
        Peer bobInRoom = peer(bob).join(stage, null);
        assertEquals("Ann", bobInRoom.link.list("users").getJSONObject(0).getString("nick"));
    }
}
