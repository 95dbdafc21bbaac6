/*
 * Puts the user and Bob's peer in one room and checks lines both ways. The user's typed line must
 * reach Bob's peer as event 605, carrying the text and the sender's uid, and also show in the
 * user's own list. A line Bob sends through his link must then appear in the user's list alongside
 * his name.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** K6: chat in a room: my line reaches the other member, theirs shows in my list. */
public class RoomChatJobTest extends RoomTest {

    @Test
    public void sendsALineAndShowsTheReply() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", null);
        Peer bobInRoom = peer(bob).join(stage, null);
        logIn(ann, "secret");
        enter("Bob's stage");

        host.type(R.id.edit_item_input, "Hello Bob");
        host.tap(R.id.chat_bottombar_action);
        assertTrue(host.runUntil(() -> bobInRoom.heard(605) != null, 10000));
        JSONObject line = bobInRoom.heard(605);
        assertEquals("Hello Bob", line.getString("msg"));
        assertEquals(ann.uid, line.getJSONObject("from").getInt("uid"));
        // The user's own line must also show in the local list, not only reach Bob.
        assertTrue(host.runUntil(() -> host.find("Hello Bob") != null, 10000));

        bobInRoom.link.call("/kroom/text", "to", 0, "msg", "Hi Ann");
        assertTrue(host.runUntil(() -> host.find("Hi Ann") != null, 10000));
        assertTrue(host.find("Bob") != null);
    }
}
