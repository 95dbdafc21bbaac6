/*
 * Two other devices send Ann one message each. Cat, whom Ann follows, gets a row of his own, while
 * Dan's message goes under "Say hi", where it opens a chat. A long press deletes Cat's
 * conversation from the list and from the local session store. The server keeps both messages.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.ui.session.SessionHiActivity;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.State;

/**
 * M1: the message centre lists a friend's chat on its own row and strangers under "Say hi"; a row
 * opens its chat, and a long press deletes the conversation.
 */
public class SessionListJobTest extends ImTest {

    @Test
    public void listsOpensAndDeletesConversations() throws Exception {
        State.Account ann = me();
        OtherDevice cat = other("+886-933333333", "Cat");
        OtherDevice dan = other("+886-944444444", "Dan");
        // Following Cat is what puts his chat on its own row.
        ann.focus.add(cat.account.uid);
        logIn(ann);
        cat.talk(ann.uid, 35, "See you at eight", new JSONObject());
        dan.talk(ann.uid, 35, "Nice song!", new JSONObject());
        tapWhenShown("Messages");
        see("See you at eight");
        // Dan's message is shown with his name as a prefix, on the "Say hi" entry.
        see("Dan: Nice song!");

        host.tap(app.getString(R.string.say_hi));
        waitFor(SessionHiActivity.class);
        tapWhenShown("Dan");
        waitFor(PrivateChatActivity.class);
        see("Nice song!");
        host.back();
        waitFor(SessionHiActivity.class);
        host.back();
        waitFor(MainActivity.class);

        host.longPress("Cat");
        tapWhenShown(app.getString(R.string.yes));
        gone("See you at eight");
        // Every session left in the local store must belong to someone other than Cat.
        for (SessionItem session : SessionStore.getInstance(app).getNormalSessions()) {
            assertTrue(session.mUid != cat.account.uid);
        }
        // Deleting a conversation leaves the server's 2 messages in place.
        assertEquals(2, server.state.im.messages.size());
    }
}
