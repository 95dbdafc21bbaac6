package com.quavovo.hsing.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavovo.hsing.ImTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import JNI.pack.ProtoInterface;
import standin.server.MessageState;
import standin.server.State;

/**
 * M16: a message to a group (the clan's), where the code sends one (the message dispatcher with a
 * group id): the server takes it from a member and refuses it from others; the result reaches the sender.
 */
public class GroupChatJobTest extends ImTest {

    @Test
    public void groupMessageIsTakenFromMembersOnly() throws Exception {
        State.Account ann = me();
        MessageState.Clan owls = clan("Night Owls", ann.uid);
        MessageState.Clan larks = clan("Larks", account("+886-922222222", "x", "Bob").uid);
        logIn(ann);
        List<Boolean> results = new ArrayList<Boolean>();
        IMEventDispatcher messages = ProtoInterface.getInstance().getSessionManager();
        messages.addSendListener((ok, id, sentId) -> results.add(ok));

        messages.sendText(0, owls.fid, 0, 35, "Hello owls", 0L, "Ann", "", new JSONObject());
        assertTrue(host.runUntil(() -> results.size() == 1, 10000));
        assertTrue(results.get(0));
        MessageState.Message held = server.state.im.messages.get(0);
        assertEquals(owls.fid, held.group);
        assertEquals("Hello owls", held.body);

        messages.sendText(0, larks.fid, 0, 35, "Hello larks", 0L, "Ann", "", new JSONObject());
        assertTrue(host.runUntil(() -> results.size() == 2, 10000));
        assertFalse(results.get(1));
    }
}
