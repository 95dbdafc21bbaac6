package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;
import com.quavovo.hsing.database.AccountDbHelper;
import com.quavovo.hsing.utils.TextFormatUtils;

import org.junit.Test;

import java.net.URLEncoder;

import standin.server.StandInServer;
import standin.server.State;

/**
 * A6: reset the password from the login screen: phone check, new password, login, main screen; when
 * the login after the reset fails (the gateway can't be reached), its error shows on the reset screen
 * and a tap on Finish later logs in with the new password.
 */
public class ResetPasswordJobTest extends AccountScreens {

    @Test
    public void setsTheNewPasswordAndLogsInAfterAFailedLogin() throws Exception {
        State.Account ann = account("+886-912345678", "old secret", "Ann");
        host.launch();
        waitFor(GuideActivity.class);
        host.tap(R.id.activity_guide_login_btn);
        waitFor(AccountLoginActivity.class);
        host.tap(R.id.activity_account_login_forget_password_tv);
        checkPhone("912345678");
        waitFor(FindPasswordActivity2.class);
        StandInServer.Endpoint gateway = server.on("gateway:/login", r -> null);
        host.type(R.id.activity_register2_et, "new secret");
        host.tap(R.id.activity_register2_finish);
        String error = TextFormatUtils.getErrorMessage(603);
        host.runUntil(() -> error.equals(toast()), 10000);
        assertEquals(error, toast());
        assertEquals(FindPasswordActivity2.class, host.top().getClass());
        String hash = Encryptor.encrypt(URLEncoder.encode("new secret", "UTF-8"), "SHA-1");
        assertEquals(hash, ann.passwd);

        server.on("gateway:/login", gateway);
        host.tap(R.id.activity_register2_finish);
        waitFor(MainActivity.class);
        assertEquals(ann.uid, HSingApplication.getInstance().getUid());
        assertEquals(hash, AccountDbHelper.getInstance(app).getLatestAccount().password);
    }
}
