/*
 * Bob already has Facebook id 700. Ann first signs in to Facebook as 700, gets the "already bound"
 * toast, and her fbId stays null. She then signs in as 800, which the server binds to her, and the
 * binding screen shows the Facebook name and the "already bound" button label.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.km.kmusic.R;

import org.junit.Test;

import standin.server.State;

/** A9: binding Facebook from Settings; a Facebook account bound to another user gives 302. */
public class FacebookBindingJobTest extends AccountScreens {

    @Test
    public void bindsAFacebookAccountNotBoundElsewhere() throws Exception {
        State.Account ann = account("+886-912345678", "secret1", "Ann");
        account("+886-922000000", "secret2", "Bob").fbId = "700";
        logIn(ann, "secret1");
        AccountBindingActivity binding = openBinding();

        host.tap(R.id.activity_account_binding_facebook_btn);
        signInToFacebook("700", "Bob F");
        String bound = app.getString(R.string.this_facebook_had_binded);
        // The refused binding is reported by a toast only, and the binding screen stays open for
        // the second try.
        host.runUntil(() -> bound.equals(toast()), 10000);
        assertEquals(bound, toast());
        assertNull(ann.fbId);

        host.tap(R.id.activity_account_binding_facebook_btn);
        signInToFacebook("800", "Ann F");
        // After a successful sign-in, the Facebook screen closes back to the binding screen before
        // the success toast is checked.
        waitFor(AccountBindingActivity.class);
        String success = app.getString(R.string.bind_success);
        host.runUntil(() -> success.equals(toast()), 10000);
        assertEquals("800", ann.fbId);
        // The binding screen shows the Facebook name entered at sign-in, not Ann's nick.
        assertEquals("Ann F", ((TextView) binding.findViewById(R.id.activity_account_binding_facebook_tv)).getText().toString());
        assertEquals(app.getString(R.string.already_binding), binding.facebookButton.getText().toString());
    }
}
