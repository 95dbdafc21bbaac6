/*
 * Ann signs in from the Me tab and earns 5 beans. The server records one sign-in, and the button
 * then turns to its finished label and is disabled.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.State;

/** C8: the daily sign-in from the Me tab earns beans once a day. */
public class SignInJobTest extends SocialTest {

    @Test
    public void signsInOnceADayForBeans() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        openTab(ann, R.string.main_tab_me);
        // The wait covers both the label and the enabled state, since either can update first.
        await(() -> text(R.id.fragment_me_checkin).equals(app.getString(R.string.go_to_sign))
                && host.find(R.id.fragment_me_checkin).isEnabled());

        host.tap(R.id.fragment_me_checkin);
        await(() -> host.find("+ 5") != null);
        assertEquals(app.getString(R.string.checkin_days, 1), text(R.id.sign_in_days_tv));
        assertEquals(5, ann.beans);
        // The server's list of sign-ins for Ann holds exactly one entry.
        assertEquals(1, server.state.social.signIns.get(ann.uid).size());
        // Closing the reward dialog leaves the Me tab showing the finished state.
        host.tap(R.id.sign_in_reward_layout);
        assertEquals(app.getString(R.string.go_to_sign_finished), text(R.id.fragment_me_checkin));
        assertFalse(host.find(R.id.fragment_me_checkin).isEnabled());
    }
}
