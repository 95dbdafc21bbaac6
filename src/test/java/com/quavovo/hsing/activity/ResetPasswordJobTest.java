package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;
import com.quavovo.hsing.database.AccountDbHelper;

import org.junit.Test;

import java.net.URLEncoder;

import standin.server.State;

/** A6: reset the password from the login screen: phone check, new password, login, main screen. */
public class ResetPasswordJobTest extends AccountScreens {

    @Test
    public void setsTheNewPasswordAndLogsIn() throws Exception {
        State.Account ann = account("+886-912345678", "old secret", "Ann");
        host.launch();
        waitFor(GuideActivity.class);
        host.tap(R.id.activity_guide_login_btn);
        waitFor(AccountLoginActivity.class);
        host.tap(R.id.activity_account_login_forget_password_tv);
        checkPhone("912345678");
        waitFor(FindPasswordActivity2.class);
        host.type(R.id.activity_register2_et, "new secret");
        host.tap(R.id.activity_register2_finish);
        waitFor(MainActivity.class);

        String hash = Encryptor.encrypt(URLEncoder.encode("new secret", "UTF-8"), "SHA-1");
        assertEquals(hash, ann.passwd);
        assertEquals(ann.uid, HSingApplication.getInstance().getUid());
        assertEquals(hash, AccountDbHelper.getInstance(app).getLatestAccount().password);
    }
}
