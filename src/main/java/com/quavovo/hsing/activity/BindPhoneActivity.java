package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Binds a phone number by SMS code (the older flow). Send code: check_mobile_exist, then
 * send_msg_code and a 60 s resend countdown. Bind: check_mobile_exist, check_msg_code, then
 * bind_mobile with the SHA-1 password. The code requests share one cookie store.
 */
public class BindPhoneActivity extends BasicActivity implements View.OnClickListener, View.OnFocusChangeListener {

    TextView countryCodeView;
    EditText phoneEdit, passwordEdit, codeEdit;
    Button loginButton;
    TextView sendCodeButton;
    View deletePhoneButton, deletePasswordButton, deleteCodeButton;
    ImageView toggleIcon;
    View anchorView;

    int phoneLength, passwordLength, codeLength;
    boolean phoneFocused, passwordFocused, codeFocused;
    boolean passwordVisible;

    /** Seconds left before the code can be sent again. */
    int countdown;
    /** True while the resend countdown runs; the send button stays disabled. */
    boolean countdownFinished;
    ResendTimer countdownTask;
    private final Timer timer = new Timer();

    /** "+countryCode-number" */
    String mobile;
    int countryCode;
    /** SHA-1 of the URL-encoded password. */
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.bind_phone_title, backListener);
        anchorView = findViewById(R.id.activity_bind_phone_anchor_view);
        countryCodeView = (TextView) findViewById(R.id.activity_bind_phone_country_code_tv);
        phoneEdit = (EditText) findViewById(R.id.activity_bind_phone_phone_et);
        codeEdit = (EditText) findViewById(R.id.activity_bind_phone_code_et);
        passwordEdit = (EditText) findViewById(R.id.activity_bind_phone_password_et);
        deletePhoneButton = findViewById(R.id.activity_bind_phone_delete_phone_btn);
        deleteCodeButton = findViewById(R.id.activity_bind_phone_delete_code_btn);
        deletePasswordButton = findViewById(R.id.activity_bind_phone_delete_password_btn);
        sendCodeButton = (TextView) findViewById(R.id.activity_bind_phone_send_code_tv);
        toggleIcon = (ImageView) findViewById(R.id.activity_bind_phone_toggle_iv);
        loginButton = (Button) findViewById(R.id.activity_bind_phone_btn_login);

        countryCode = SharedPrefUtil.getInstance().getCountryCode();
        if (countryCode != 0) {
            countryCodeView.setText(String.format(getString(R.string.country_code_s), countryCode));
        }
        countryCodeView.setOnClickListener(new CountryCodeClickListener(this));
        phoneEdit.addTextChangedListener(new PhoneNumberTextWatcher(this));
        codeEdit.addTextChangedListener(new PhoneInputWatcher(this));
        passwordEdit.addTextChangedListener(new PasswordTextWatcher3(this));
        phoneEdit.setOnFocusChangeListener(this);
        codeEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        deletePhoneButton.setOnClickListener(new ClearPhoneClickListener(this));
        deleteCodeButton.setOnClickListener(new ClearCodeClickListener(this));
        deletePasswordButton.setOnClickListener(this);
        toggleIcon.setOnClickListener(new TogglePasswordVisibilityListener(this));
        sendCodeButton.setOnClickListener(new SendCodeClickListener(this));
        loginButton.setOnClickListener(new BindClickListener(this));
        sendCodeButton.setEnabled(false);
        loginButton.setEnabled(false);
        setupEditText(phoneEdit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_bind_phone_delete_password_btn) {
            passwordEdit.setText("");
            passwordEdit.requestFocus();
        }
    }

    /**
     * Each clear button shows only while its field has focus and text.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == phoneEdit) {
            phoneFocused = hasFocus;
            deletePhoneButton.setVisibility(hasFocus && phoneLength > 0 ? View.VISIBLE : View.GONE);
        } else if (v == codeEdit) {
            codeFocused = hasFocus;
            deleteCodeButton.setVisibility(hasFocus && codeLength > 0 ? View.VISIBLE : View.GONE);
        } else if (v == passwordEdit) {
            passwordFocused = hasFocus;
            deletePasswordButton.setVisibility(hasFocus && passwordLength > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * CountryCodeAct answers request 2 with result 2 and a Country under "country".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 2 && data != null) {
            Country country = (Country) data.getSerializableExtra("country");
            if (country != null && country.code != 0) {
                countryCode = country.code;
                countryCodeView.setText(String.format(getString(R.string.country_code_s), countryCode));
            }
        }
    }

    /**
     * check_mobile_exist: 401 (not registered) goes on to send the code when forSendCode is set,
     * else to the code check and the bind.
     */
    final void checkPhoneNumber(boolean forSendCode) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        HttpHelper2.requestAsync(ApiUrls.checkMobileExistUrl, HttpHelper2.HttpMethod.POST, params, null,
                0, 0, null, new PhoneCheckResponseHandler(this, forSendCode));
    }

    final void sendVerifyCode() {
        sendCodeButton.setEnabled(false);
        countdownFinished = true;
        countdown = 60;
        scheduleNextTick();
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        client.get(ApiUrls.sendMsgCodeUrl, params, new SendCodeResponseHandler(this, cookieStore));
    }

    /**
     * Checks the SMS code; VerifyCodeResponseHandler calls bindPhone on success.
     */
    final void onRetry() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", codeEdit.getText().toString().trim());
        client.get(ApiUrls.checkMsgCodeUrl, params, new VerifyCodeResponseHandler(this, cookieStore));
    }

    final void bindPhone() {
        RequestParams params = new RequestParams();
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());
        params.put("mobile", mobile);
        params.put("passwd", password);
        HttpHelper2.requestAsync(ApiUrls.bindMobileUrl, HttpHelper2.HttpMethod.POST, params, null,
                0, 0, null, new BindPhoneResponseHandler2(this));
    }

    final void enableSendCodeButton() {
        sendCodeButton.setText(R.string.send_verify_code);
        sendCodeButton.setEnabled(phoneLength > 0);
    }

    /** One countdown tick a second, on the timer thread; ResendCountdownTask does the work. */
    final void scheduleNextTick() {
        if (isFinishing()) return;
        countdownTask = new ResendTimer();
        timer.schedule(countdownTask, 1000);
    }

    class ResendTimer extends TimerTask {
        final BindPhoneActivity activity = BindPhoneActivity.this;

        @Override
        public void run() {
            runOnUiThread(new ResendCountdownTask(this));
        }
    }
}
