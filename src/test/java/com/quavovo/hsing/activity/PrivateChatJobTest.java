/*
 * Logs the user in while another device takes part, and opens the chat from the Messages list.
 * Each step is checked against the server's message log and against what the other device polls.
 * Last, the other device blocks the user, so a sent line is refused and marked failed. It then
 * unblocks the user, and the line is resent through the failed marker.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import standin.server.MessageState;
import standin.server.State;

/** M2: one-to-one chat: receive (as it comes), the input's limit, send, copy, delete, and resend after the server refused a message. */
public class PrivateChatJobTest extends ImTest {

    @Test
    public void receivesSendsCopiesDeletesAndResends() throws Exception {
        State.Account ann = me();
        OtherDevice bob = other("+886-922222222", "Bob");
        ann.focus.add(bob.account.uid);
        logIn(ann);
        bob.talk(ann.uid, 35, "Hi Ann", new JSONObject());
        tapWhenShown("Messages");
        tapWhenShown("Bob");
        waitFor(PrivateChatActivity.class);
        see("Hi Ann");

        // typed past the input's limit (140), the text before each key that goes past it stays
        String full = "a".repeat(140);
        // 200 characters are typed; the first 140 fit, the 60 b's past the limit are dropped, and
        // the 140 a's remain.
        host.type(R.id.edit_item_input, full + "b".repeat(60));
        assertEquals(full, ((TextView) host.find(R.id.edit_item_input)).getText().toString());

        host.type(R.id.edit_item_input, "Hello Bob");
        host.tap(R.id.chat_bottombar_action);
        see("Hello Bob");
        assertEquals("Hello Bob", last(server.state.im.between(ann.uid, bob.account.uid)).body);
        JSONObject heard = null;
        // Keeps the last polled event whose method is 2, so later events of other kinds don't
        // replace it; heard stays null if none match.
        for (JSONObject event : bob.poll()) {
            heard = event.optInt("method") == 2 ? event : heard;
        }
        assertEquals("Hello Bob", heard.getString("body"));
        assertEquals(ann.uid, heard.getInt("uid"));
        bob.talk(ann.uid, 35, "Got it", new JSONObject());
        // A 3000 ms limit, not the usual 10000, checks that the reply shows promptly.
        assertTrue("a message shows as it comes", host.runUntil(() -> host.find("Got it") != null, 3000));

        host.longPress("Hello Bob");
        tapWhenShown(app.getString(R.string.copy));
        assertEquals("Hello Bob", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        host.longPress("Hi Ann");
        tapWhenShown(app.getString(R.string.delete));
        gone("Hi Ann");

        // Bob blacklisting the user makes the next message fail, and the app marks it with the
        // failed view.
        bob.act("AddBlackList", "peerUid", ann.uid);
        host.type(R.id.edit_item_input, "Are you there?");
        host.tap(R.id.chat_bottombar_action);
        see("Are you there?");
        assertTrue(host.runUntil(() -> near("Are you there?", R.id.item_private_chat_text_send_failed).isShown(), 10000));
        bob.act("DelBlackList", "peerUid", ann.uid);
        // Unblocking comes before the resend tap, so the second attempt is accepted.
        near("Are you there?", R.id.item_private_chat_text_send_failed).performClick();
        tapWhenShown(app.getString(R.string.yes));
        assertTrue(host.runUntil(() -> !near("Are you there?", R.id.item_private_chat_text_send_failed).isShown(), 10000));
        MessageState.Message resent = last(server.state.im.between(ann.uid, bob.account.uid));
        assertEquals("Are you there?", resent.body);
        assertEquals(0, resent.reason);
    }

    /**
     * Returns the final element; on an empty list size() - 1 is -1 and get throws
     * IndexOutOfBoundsException.
     */
    private static MessageState.Message last(List<MessageState.Message> list) {
        return list.get(list.size() - 1);
    }
}
