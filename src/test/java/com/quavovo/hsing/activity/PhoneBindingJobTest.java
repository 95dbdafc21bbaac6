/*
 * Logs in through Facebook only, then tries to bind a phone that another account already owns. The
 * server refuses, a confirm dialog shows and nothing is bound. Choosing another phone then binds
 * it and returns to the same binding screen. That screen shows the number and disables the bind
 * button.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.views.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.State;

/** A9: binding a phone to a Facebook-only account; a phone in use gives 403, and another check. */
public class PhoneBindingJobTest extends AccountScreens {

    @Test
    public void bindsAPhoneToAFacebookAccountAfterAPhoneInUse() throws Exception {
        // This account owns the number tried first, which is what makes that bind fail.
        account("+886-922000000", "secret2", "Bob");
        logInWithFacebook("900", "Fay");
        State.Account fay = server.state.byFacebook("900");
        AccountBindingActivity binding = openBinding();

        host.tap(R.id.activity_account_binding_mobile_btn);
        checkPhone("922000000");
        waitFor(BindPhoneActivity2.class);
        host.runUntil(() -> host.find("922000000") != null, 10000);
        host.tap(R.id.bind_phone2_bind_btn);
        // This wait is not asserted, so the null mobile check below is what fails if the first
        // bind went through.
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertNull(fay.mobile);

        host.tap(app.getString(R.string.bind_other_phone));
        checkPhone("933000000");
        host.runUntil(() -> host.find("933000000") != null, 10000);
        host.tap(R.id.bind_phone2_bind_btn);
        // assertSame proves the app came back to the existing binding screen rather than opening a
        // new one.
        assertSame(binding, host.waitFor(AccountBindingActivity.class, 10000));
        // The server stores the number with its country prefix, while the screen shows it without.
        assertEquals("+886-933000000", fay.mobile);
        assertEquals("933000000", ((TextView) binding.findViewById(R.id.activity_account_binding_mobile_tv)).getText().toString());
        assertFalse(binding.findViewById(R.id.activity_account_binding_mobile_btn).isEnabled());
    }
}
