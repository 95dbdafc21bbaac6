/*
 * Drives a first Facebook sign-in through the guide and login screens, then checks both sides. The
 * server must hold a new account under the Facebook id and name typed. The application must hold
 * that account's uid and token. The local database's latest account must record login type 3, with
 * the Facebook id as its number.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.facebook.FacebookActivity;
import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.AccountDbHelper;
import com.quavovo.hsing.model.GTAccount;

import org.junit.Test;

import standin.server.State;

/** A4: Facebook sign-in from the login screen, then login type 3; a first login makes the account. */
public class FacebookLoginJobTest extends AppTest {

    @Test
    public void facebookSignInLogsInAndCreatesTheAccount() {
        host.launch();
        waitFor(GuideActivity.class);
        host.tap(R.id.activity_guide_login_btn);
        waitFor(AccountLoginActivity.class);
        host.tap(R.id.fb_btn);
        waitFor(FacebookActivity.class);
        // The Facebook screen takes the id and display name typed here; the same id is the key the
        // server account is looked up by below.
        host.type("Facebook id", "100200300");
        host.type("Name", "Fay");
        host.tap("Log in");
        waitFor(MainActivity.class);

        State.Account fay = server.state.byFacebook("100200300");
        assertNotNull(fay);
        assertEquals("Fay", fay.fbName);
        // Uid and token must both match the server's record, so the session in the app belongs to
        // the account just made.
        assertEquals(fay.uid, HSingApplication.getInstance().getUid());
        assertEquals(fay.token, HSingApplication.getInstance().getToken());
        GTAccount saved = AccountDbHelper.getInstance(app).getLatestAccount();
        // The saved account keeps the Facebook id in its number field, where a phone login would
        // keep a phone number.
        assertEquals(3, saved.loginType);
        assertEquals("100200300", saved.number);
    }
}
