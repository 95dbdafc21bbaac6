package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;

import org.junit.Test;

import java.net.URLEncoder;

import standin.server.State;

/**
 * A5: registering a phone that has an account leads to the login screen (register's 401), where the
 * password it was registered with logs in, spaces and all (login hashes it as register does).
 */
public class RegisteredPhoneTest extends AccountScreens {

    @Test
    public void aRegisteredPhoneIsSentToTheLoginScreenWhereItsSpacedPasswordLogsIn() throws Exception {
        State.Account ann = account("+886-912345678", "my secret", "Ann");
        int accounts = server.state.accounts.size();
        register("912345678", "other secret");
        tapWhenShown(app.getString(R.string.login2));
        waitFor(AccountLoginActivity.class);
        host.type(R.id.activity_account_login_password, "my secret");
        host.tap(R.id.activity_account_login_btn_login);
        waitFor(MainActivity.class);
        assertEquals(ann.uid, HSingApplication.getInstance().getUid());
        assertEquals(accounts, server.state.accounts.size());
        assertEquals(Encryptor.encrypt(URLEncoder.encode("my secret", "UTF-8"), "SHA-1"), ann.passwd);
    }
}
