package com.quavovo.hsing.ui.session;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;
import com.quavovo.hsing.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.State;

/**
 * The rules of the message centre's rows: strangers' chats wait under "Say hi", which counts their
 * unread messages (here held while the user was away, and handed over at login); a chat leaves it
 * once its partner is followed.
 */
public class SessionRulesTest extends ImTest {

    @Test
    public void strangersWaitUnderSayHiCountedUntilFollowed() throws Exception {
        State.Account ann = me();
        OtherDevice bob = other("+886-922222222", "Bob");
        OtherDevice dan = other("+886-944444444", "Dan");
        bob.talk(ann.uid, 35, "Are you there?", new JSONObject());
        bob.talk(ann.uid, 35, "Call me", new JSONObject());
        dan.act("FocusExt", "singerUid", ann.uid);
        dan.talk(ann.uid, 103, "Dan followed you", new JSONObject().put("body", "followed you").put("subtype", "focus"));
        dan.talk(ann.uid, 35, "Hi there", new JSONObject());
        logIn(ann);
        tapWhenShown("Messages");
        assertEquals("3", ((TextView) near("Dan: Hi there", R.id.msg_list_item_unread)).getText().toString());

        tapWhenShown(app.getString(R.string.new_fans));
        waitFor(SessionFansActivity.class);
        tapWhenShown(app.getString(R.string.focus));
        see(app.getString(R.string.each_focus));
        host.back();
        waitFor(MainActivity.class);
        see("Hi there");
        assertEquals("2", ((TextView) near("Bob: Call me", R.id.msg_list_item_unread)).getText().toString());
    }
}
