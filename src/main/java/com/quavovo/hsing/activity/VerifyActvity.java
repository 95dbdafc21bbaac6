/*
 * Runs the SMS verification step for a phone number and password passed in by the Intent that
 * started this screen. On creation, if the network is up, it requests a code and starts a
 * one-second countdown on a Timer while the resend link is disabled. The login button sends the
 * typed code for checking while codeVerified is false, and logs in through SessionUtil once it is
 * true. Login results come back through onPair, which posts them to a weakly referenced Handler.
 * On success the screen opens the brief-info activity and finishes, and onDestroy stops the timer
 * and drops queued messages.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.event.IntPairListener;
import com.quavovo.hsing.utils.SessionUtil;
import com.quavovo.hsing.utils.SslSocketFactoryImpl;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyActvity extends BasicActivity implements View.OnClickListener, View.OnFocusChangeListener, IntPairListener {
    TextView resendTextView;
    Button deleteCodeButton, loginButton;

    private EditText codeEditText;

    /**
     * Seconds left before a resend is allowed; requestVerifyCode sets it back to 60 on each
     * request.
     */
    int countdown = 60;

    /**
     * One Timer serves every countdown task. Once onDestroy cancels it, it cannot schedule again,
     * so it must not be reused after that.
     */
    private Timer timer = new Timer();
    
    TimerTask countdownTask;
    boolean countingDown = false;
    
    String phoneNumberEncode, password;
    
    private boolean codeVerified;
    
    boolean codeFocused;

    private ActivityHandler handler;

    private int userId;

    /**
     * Static, and holding the activity only weakly, so queued messages do not keep a closed screen
     * in memory.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<VerifyActvity> activityRef;
        
        ActivityHandler(VerifyActvity activity) {
            activityRef = new WeakReference<VerifyActvity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            VerifyActvity activity = activityRef.get();
            // Results that arrive after the screen is gone or finishing are dropped, so no dialog
            // or toast is shown on a dead window.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // arg1: 1 = success, 0 = failure with the message resource in arg2
                    if (msg.arg1 == 1) {
                        activity.onVerifySuccess();
                    } else if (msg.arg1 == 0) {
                        activity.showErrorToast(msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.input_verify_code, backListener);
        initData();
        initViews();
        bindListeners();
        // Offline, no code is requested and the countdown does not start, so the user must tap
        // resend later.
        if (NetworkUtils.isNetworkConnected()) {
            resendCode();
        } else {
        	ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and the timer stops further ticks from posting UI work after
        // destroy. Clearing the handler drops any login result still queued.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initData() {
        // The handler must exist before any login can finish, because onPair posts through it.
        handler = new ActivityHandler(this);
        phoneNumberEncode = getIntent().getStringExtra("phone_number_encode");
        password = getIntent().getStringExtra("password");
    }
    
    private void initViews() {
        codeEditText = (EditText) findViewById(R.id.code_et);
        deleteCodeButton = (Button) findViewById(R.id.delete_code_btn);
        resendTextView = (TextView) findViewById(R.id.resend_tv);
        loginButton = (Button) findViewById(R.id.activity_bind_phone_btn_login);

        setupEditText(codeEditText);
    }

    private void bindListeners() {
        deleteCodeButton.setOnClickListener(this);
        resendTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        
        codeEditText.addTextChangedListener(new VerifyCodeTextWatcher(this));
        codeEditText.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_code_btn :
                codeEditText.setText("");
                break;
            case R.id.activity_bind_phone_btn_login:
                // The same button works in two stages: first it checks the code, then it logs in
                // once the code has passed.
                if (codeVerified) {
                    loginWithCredentials(1, phoneNumberEncode, password);
                } else {
                    verifyCode();
                }
                break;
            case R.id.resend_tv:
                if (!NetworkUtils.isNetworkConnected()) {
                	ToastUtils.show(this, R.string.net_is_invalid_tip);
                } else {
                    resendCode();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.code_et :
                codeFocused = hasFocus;
                // The clear button shows only while the field is focused and holds text. For
                // example, "12" with focus shows it, and losing focus hides it.
                if (hasFocus && codeEditText.getText().toString().length() > 0) {
                    deleteCodeButton.setVisibility(View.VISIBLE);
                } else {
                    deleteCodeButton.setVisibility(View.GONE);
                }
                break;
        }
    }
    
    private void resendCode() {
        requestVerifyCode();
    }

    final void highlightResendText() {
        resendTextView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.font_orange));
		resendTextView.setTextSize(15.33f);
    }

    final void resetResendText() {
        resendTextView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.gray));
		resendTextView.setTextSize(14.67f);
    }
    
    /**
     * The countdown starts before the request is sent, so the resend link stays disabled whatever
     * the server answers. A delay of 0 with a period of 1000 ms makes the first tick run at once.
     */
    private void requestVerifyCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNumberEncode);
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms gives the request one minute before it times out.
        client.setTimeout(60000);
        client.setCookieStore(cookieStore);
        resendTextView.setClickable(false);
        countdown = 60;
        countdownTask = new CountdownTask();
        timer.schedule(countdownTask, 0, 1000);
        countingDown = true;
        client.get(ApiUrls.sendMsgCodeUrl, params, new SendVerifyCodeHandler(this));
    }

    private void verifyCode() {
        String code = codeEditText.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNumberEncode);
        params.put("code", code);
        // Both requests use the library's persistent cookie store, so cookies set while sending
        // the code go back when the code is checked.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);
        client.get(ApiUrls.checkMsgCodeUrl, params, new CheckVerifyCodeHandler(this));
    }
    
    /**
     * Registers with fixed default profile values (empty nick, sex 1, kind 1, birthday 1995-1-1,
     * zone 1) and the stored password. It uses ports 80 and 443 and a socket factory built from a
     * certificate in the app's assets.
     */
    final void registerAccount() {
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNumberEncode);
        params.put("nick", "");
        params.put("sex", "1");
        params.put("passwd", password);
        params.put("kind", "1");
        params.put("birthday", "1995-1-1");
        params.put("zone", 1);

        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
        client.setSSLSocketFactory(SslSocketFactoryImpl.fromAssetCertificate(this));
        client.setCookieStore(cookieStore);
        // The response handler gets the same cookie store that the request used.
        client.get(ApiUrls.registerByMobileUrl, params, new RegisterResponseHandler(this, cookieStore));
    }
    
    final void loginWithCredentials(int loginType, String account, String pwd) {
        // The activity is passed in twice, and the outcome comes back through onPair.
        SessionUtil.doLogin(this, this, loginType, account, pwd);
    }
    
    @Override
    public void onPair(int result, int errorRes) {
        // Unregistering first keeps one login from reaching this screen more than once.
        // removeMessages(1) drops an older pending result, so only the newest is handled. For
        // example, result 1 leads to onVerifySuccess, and result 0 shows a toast with the string
        // in errorRes.
        EventCenter.getInstance().removeListener(this);
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendMessage(handler.obtainMessage(1, result, errorRes));
        }
    }
    
    private void onVerifySuccess() {
        // The loading dialog is closed before leaving, so it does not stay over the next screen.
        LoadingDialog2.dismiss();
        openBriefInfoActivity();
    }
    
    private void showErrorToast(int error) {
        LoadingDialog2.dismiss();
        ToastUtils.showError(this, error);
    }
    
    private void openBriefInfoActivity() {
        Intent i = new Intent(this, SetBriefInfoActivity2.class);
        // Mode value 2 is passed to the next screen, along with the phone number, password and
        // userId.
        i.putExtra("want_to", 2);
        i.putExtra("phone_number_encode", phoneNumberEncode);
        i.putExtra("password", password);
        i.putExtra("uid", userId);
        startActivity(i);
        // Finishing removes this screen, so going back does not return to it.
        finish();
    }

    /**
     * Timer ticks run on the Timer's background thread, so each tick moves its work onto the UI
     * thread through runOnUiThread. The outer field gives that work the activity.
     */
    class CountdownTask extends TimerTask {
        final VerifyActvity outer = VerifyActvity.this;

        @Override
        public void run() {
            runOnUiThread(new ResendCountdownTask2(this));
        }
    }
    
    int status;
}
