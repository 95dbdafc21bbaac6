/*
 * Logs in through Facebook so the account has no phone, then opens the binding screen by an in-app
 * link. It requests a code and reads it back from the server's stored SMS codes. It then checks
 * that the resend label steps from 59 to 58, that a wrong code leaves the phone unset, and that
 * the right code stores the mobile, the hashed password and the locally saved bind number.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.crypto.Encryptor;
import com.quavovo.hsing.utils.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

import standin.server.State;

/**
 * A10: the older phone binding by SMS code, which only a link into the app opens: the code is sent
 * with a resend countdown of one second a tick, a wrong code is refused, the right one binds the
 * phone with its password.
 */
public class SmsPhoneBindingJobTest extends AccountScreens {

    @Test
    public void bindsAPhoneWithTheSmsCodeAndPassword() throws Exception {
        logInWithFacebook("900", "Fay");
        State.Account fay = server.state.byFacebook("900");
        String mobile = "+886-955000222";
        openLink(BindPhoneActivity.class.getName(), new JSONObject());
        BindPhoneActivity screen = waitFor(BindPhoneActivity.class);
        // Only the local digits are typed, yet the code is looked up under the full international
        // number held in mobile.
        host.type(R.id.activity_bind_phone_phone_et, "955000222");
        host.tap(R.id.activity_bind_phone_send_code_tv);
        host.runUntil(() -> server.state.smsCodes.containsKey(mobile), 10000);
        String code = server.state.smsCodes.get(mobile).code;

        TextView send = (TextView) screen.findViewById(R.id.activity_bind_phone_send_code_tv);
        String tick = app.getString(R.string.resend_verify_code_d, 59);
        host.runUntil(() -> tick.equals(send.getText().toString()), 10000);
        // Waiting for the label to leave the 59 text catches the next tick, which must read 58.
        host.runUntil(() -> !tick.equals(send.getText().toString()), 10000);
        assertEquals(app.getString(R.string.resend_verify_code_d, 58), send.getText().toString());

        // The wrong code is six digits other than the real one: 111111 if the real code happens to
        // be 000000, else 000000.
        host.type(R.id.activity_bind_phone_code_et, code.equals("000000") ? "111111" : "000000");
        host.type(R.id.activity_bind_phone_password_et, "fay secret");
        host.tap(R.id.activity_bind_phone_btn_login);
        String wrong = app.getString(R.string.verify_code_error);
        host.runUntil(() -> wrong.equals(toast()), 10000);
        assertEquals(wrong, toast());
        assertNull(fay.mobile);

        host.type(R.id.activity_bind_phone_code_et, code);
        host.tap(R.id.activity_bind_phone_btn_login);
        waitFor(MainActivity.class);
        assertEquals(mobile, fay.mobile);
        // The stored password must equal the SHA-1 of the URL-encoded text, computed here the same
        // way.
        assertEquals(Encryptor.encrypt(URLEncoder.encode("fay secret", "UTF-8"), "SHA-1"), fay.passwd);
        assertEquals(mobile, AppPrefs.getInstance().getBindMobile());
    }
}
