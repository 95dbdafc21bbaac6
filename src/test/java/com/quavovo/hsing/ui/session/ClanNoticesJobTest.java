/*
 * Bob's device applies to Night Owls, a clan owned by Ann. Ann opens the clan notices, sees Bob's
 * application and taps Agree. The row must then read Accepted, Bob must be among the clan's
 * members on the server, and Bob's last type-98 event must carry subtype 7 and the clan's fid.
 */
package com.quavovo.hsing.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.MessageState;
import standin.server.State;

/** M5: a clan owner hears of an application among the clan notices and lets the applicant in. */
public class ClanNoticesJobTest extends ImTest {

    @Test
    public void ownerAgreesToAnApplication() throws Exception {
        State.Account ann = me();
        OtherDevice bob = other("+886-922222222", "Bob");
        MessageState.Clan owls = clan("Night Owls", ann.uid);
        logIn(ann);
        bob.act("applyFamily", "fid", owls.fid);
        tapWhenShown("Messages");
        tapWhenShown(app.getString(R.string.clan_notice));
        waitFor(SessionClanActivity.class);
        see("Bob");
        // The apply label and the clan name are joined with two spaces, the exact form the row
        // must show.
        see(app.getString(R.string.clan_apply_for) + "  Night Owls");
        host.tap("Agree");
        see("Accepted");
        assertTrue(owls.members.contains(bob.account.uid));
        JSONObject heard = null;
        // The last type-98 event in the batch wins; the subtype separates acceptance (7) from the
        // rejection case's 6.
        for (JSONObject event : bob.poll()) {
            heard = event.optInt("type") == 98 ? new JSONObject(event.getString("info")) : heard;
        }
        assertEquals(7, heard.getInt("subtype"));
        assertEquals(owls.fid, heard.getInt("clan_id"));
    }
}
