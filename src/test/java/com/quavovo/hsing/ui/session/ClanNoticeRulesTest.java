/*
 * Bob applies to join Night Owls, Ann's clan, and Ann rejects the application from the clan
 * notices. The row must then read Rejected, Bob must not join, and Bob's latest type-98 event must
 * carry subtype 6. After going back to the main screen and reopening the notices, the row must
 * still show Rejected and offer no Agree button.
 */
package com.quavovo.hsing.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;
import com.quavovo.hsing.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.MessageState;
import standin.server.State;

/** A rejected application: the applicant hears it, and the owner's answer stays on the notice. */
public class ClanNoticeRulesTest extends ImTest {

    @Test
    public void rejectionIsHeardAndItsAnswerKept() throws Exception {
        State.Account ann = me();
        OtherDevice bob = other("+886-922222222", "Bob");
        MessageState.Clan owls = clan("Night Owls", ann.uid);
        logIn(ann);
        bob.act("applyFamily", "fid", owls.fid);
        tapWhenShown("Messages");
        tapWhenShown(app.getString(R.string.clan_notice));
        waitFor(SessionClanActivity.class);
        tapWhenShown("Reject");
        see("Rejected");
        assertFalse(owls.members.contains(bob.account.uid));
        JSONObject heard = null;
        // Keeps the info of the last type-98 event Bob received; heard stays null if none came.
        for (JSONObject event : bob.poll()) {
            heard = event.optInt("type") == 98 ? new JSONObject(event.getString("info")) : heard;
        }
        assertEquals(6, heard.getInt("subtype"));

        host.back();
        waitFor(MainActivity.class);
        tapWhenShown(app.getString(R.string.clan_notice));
        waitFor(SessionClanActivity.class);
        see("Rejected");
        // A missing Agree button shows a decided notice cannot be answered again.
        assertNull(host.find("Agree"));
    }
}
