/*
 * From the guide it picks Taiwan as the country, then tries a wrong password, an unknown phone and
 * at last the right pair on one login form. Both failures must show one shared error toast and
 * keep the login screen. The success must open the main screen and give the application the
 * account's uid and token. It must also store the full number in the account database.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.mvp.CountryCodeAct;
import com.quavovo.hsing.database.AccountDbHelper;

import org.junit.Test;

import standin.server.State;

/** A3: phone login from the guide; a wrong password and an unknown phone show their error. */
public class PhoneLoginJobTest extends AppTest {

    @Test
    public void logsInWithCountryPhoneAndPasswordAfterTheErrors() throws Exception {
        State.Account ann = account("+886-912345678", "my secret", "Ann");
        host.launch();
        waitFor(GuideActivity.class);
        host.tap(R.id.activity_guide_login_btn);
        waitFor(AccountLoginActivity.class);
        host.tap(R.id.country_and_zone_rlayout);
        waitFor(CountryCodeAct.class);
        host.runUntil(() -> host.find("Taiwan") != null, 10000);
        host.tap("Taiwan");
        waitFor(AccountLoginActivity.class);

        // One string covers both the wrong password and the unknown phone, so both failures are
        // checked against it.
        String error = app.getString(R.string.password_error_401_and_404);
        host.type(R.id.activity_account_login_phone_number, "912345678");
        // This password differs from the account's only by a trailing s.
        host.type(R.id.activity_account_login_password, "my secrets");
        host.tap(R.id.activity_account_login_btn_login);
        host.runUntil(() -> error.equals(toast()), 10000);
        assertEquals(error, toast());

        host.type(R.id.activity_account_login_phone_number, "912000000");
        host.type(R.id.activity_account_login_password, "my secret");
        host.tap(R.id.activity_account_login_btn_login);
        // Runs a fixed three seconds instead of waiting for the toast, because the toast already
        // equals this error from the first failure and a wait would pass at once.
        host.run(3000);
        assertEquals(error, toast());
        assertEquals(AccountLoginActivity.class, host.top().getClass());

        // Only the phone is retyped; the password field still holds the correct one from the step
        // before.
        host.type(R.id.activity_account_login_phone_number, "912345678");
        host.tap(R.id.activity_account_login_btn_login);
        waitFor(MainActivity.class);
        assertEquals(ann.uid, HSingApplication.getInstance().getUid());
        assertEquals(ann.token, HSingApplication.getInstance().getToken());
        assertNotNull(AccountDbHelper.getInstance(app).getLatestAccount());
        // The stored number joins the chosen country's code to the typed phone.
        assertEquals("+886-912345678", AccountDbHelper.getInstance(app).getLatestAccount().number);
    }
}
