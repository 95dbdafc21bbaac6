/*
 * Logs in as one account, then opens the verification screen by an in-app link that carries a new
 * number and an already hashed password. It reads the sent code from the server state and checks
 * that a wrong code is refused by toast. With the right code it expects the profile form, a new
 * server account holding that password, and the app's uid switched to that account.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

import standin.server.State;

/**
 * A10: the SMS registration screen, which only a link into the app opens: the code sent is checked,
 * the phone registered and logged in; a wrong code is refused.
 */
public class SmsRegisterJobTest extends AccountScreens {

    @Test
    public void registersWithTheSmsCodeAndLogsIn() throws Exception {
        logIn(account("+886-912345678", "secret1", "Ann"), "secret1");
        String mobile = "+886-955000111";
        String passwd = Encryptor.encrypt(URLEncoder.encode("new secret", "UTF-8"), "SHA-1");
        // The password goes in already hashed, so the final check expects the server to store
        // exactly this value.
        openLink(VerifyActvity.class.getName(), new JSONObject().put("phone_number_encode", mobile).put("password", passwd));
        waitFor(VerifyActvity.class);
        host.runUntil(() -> server.state.smsCodes.containsKey(mobile), 10000);
        String code = server.state.smsCodes.get(mobile).code;

        host.type(R.id.code_et, code.equals("000000") ? "111111" : "000000");
        host.tap(R.id.activity_bind_phone_btn_login);
        String wrong = app.getString(R.string.verify_code_error);
        host.runUntil(() -> wrong.equals(toast()), 10000);
        assertEquals(wrong, toast());

        host.type(R.id.code_et, code);
        host.tap(R.id.activity_bind_phone_btn_login);
        waitFor(SetBriefInfoActivity2.class);
        State.Account joe = server.state.byMobile(mobile);
        assertNotNull(joe);
        assertEquals(passwd, joe.passwd);
        assertEquals(joe.uid, HSingApplication.getInstance().getUid());
    }
}
