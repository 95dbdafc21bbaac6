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
 * The rules of the message centre's rows: messages held while the user was away arrive at login,
 * counted on their row; a stranger's chat waits under "Say hi" and leaves it once followed.
 */
public class SessionRulesTest extends ImTest {

    @Test
    public void heldMessagesAreCountedAndStrangersLeaveSayHiOnceFollowed() throws Exception {
        State.Account ann = me();
        OtherDevice bob = other("+886-922222222", "Bob");
        OtherDevice dan = other("+886-944444444", "Dan");
        ann.focus.add(bob.account.uid);
        bob.talk(ann.uid, 35, "Are you there?", new JSONObject());
        bob.talk(ann.uid, 35, "Call me", new JSONObject());
        dan.act("FocusExt", "singerUid", ann.uid);
        dan.talk(ann.uid, 103, "Dan followed you", new JSONObject().put("body", "followed you").put("subtype", "focus"));
        dan.talk(ann.uid, 35, "Hi there", new JSONObject());
        logIn(ann);
        tapWhenShown("Messages");
        see("Call me");
        assertEquals("2", ((TextView) near("Call me", R.id.msg_list_item_unread)).getText().toString());
        see("Dan: Hi there");

        tapWhenShown(app.getString(R.string.new_fans));
        waitFor(SessionFansActivity.class);
        tapWhenShown(app.getString(R.string.focus));
        see(app.getString(R.string.each_focus));
        host.back();
        waitFor(MainActivity.class);
        see("Hi there");
        gone(app.getString(R.string.say_hi));
    }
}
