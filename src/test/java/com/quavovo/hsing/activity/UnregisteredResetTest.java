/*
 * Goes from the guide to login to forgotten password, enters a local number that has no account,
 * sets a new password and accepts the offer to register. It then expects the server to hold a new
 * account for the full number, with the password stored as the SHA-1 of its URL-encoded text, and
 * the app logged in as that account.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;

import org.junit.Test;

import java.net.URLEncoder;

import standin.server.State;

/** A6: resetting the password of a phone with no account offers to register it (409), then the profile form. */
public class UnregisteredResetTest extends AccountScreens {

    @Test
    public void anUnregisteredPhoneIsRegisteredWithThePasswordOnRequest() throws Exception {
        host.launch();
        waitFor(GuideActivity.class);
        host.tap(R.id.activity_guide_login_btn);
        waitFor(AccountLoginActivity.class);
        host.tap(R.id.activity_account_login_forget_password_tv);
        checkPhone("912345678");
        waitFor(FindPasswordActivity2.class);
        host.type(R.id.activity_register2_et, "new secret");
        host.tap(R.id.activity_register2_finish);
        tapWhenShown(app.getString(R.string.go_register));
        waitFor(SetBriefInfoActivity2.class);

        State.Account ann = server.state.byMobile("+886-912345678");
        assertEquals(Encryptor.encrypt(URLEncoder.encode("new secret", "UTF-8"), "SHA-1"), ann.passwd);
        assertEquals(ann.uid, HSingApplication.getInstance().getUid());
    }
}
