/*
 * Collects a password for the phone number, token and country code passed in the intent extras,
 * then registers or logs in with it. Tapping finish checks the network and a minimum length. When
 * step is 0 it posts a registration request carrying a SHA-1 hash of the URL-encoded password.
 * When step is 1 it logs in through SessionUtil with that same hash. Login results reach onPair,
 * are relayed as message 1 to a handler that holds the activity weakly, and then open the
 * brief-info screen or show an error toast. Back and the toolbar home button both open a give-up
 * confirmation instead of leaving directly.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.event.IntPairListener;
import com.quavovo.hsing.utils.AccountKitLauncher;
import com.quavovo.hsing.utils.SessionUtil;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class RegisterActivity2 extends BasicActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, IntPairListener {
    /**
     * Receives login results posted by onPair. onDestroy clears and nulls it, so results arriving
     * after that are dropped.
     */
    private ActivityHandler handler5;
    private EditText passwordEdit;
    ConfirmDialog loginDialog, recheckDialog;
    private ImageView clearButton;
    private CheckBox showPasswordBox;
    TextView phoneView, hintView;
    String phoneNum, countryCode, token;
    /**
     * Stays empty until register() runs. login() and startSetBriefInfo() both send whatever it
     * holds at that moment.
     */
    private String passwordHash = "";
    Button finishButton;
    private ConfirmDialog giveUpDialog;
    /**
     * Keeps only a WeakReference, so a queued message does not keep a finished activity alive. A
     * message that arrives after the activity is collected or finishing is ignored.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<RegisterActivity2> activityRef;

        ActivityHandler(RegisterActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity2 activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Only message code 1 is handled here; any other what value reaches the default branch
            // and throws.
            switch (msg.what) {
                // login result: arg1 1 = success, 0 = failure with arg2 as error code
                case 1:
                    // An arg1 value other than 1 or 0 falls through both branches and is silently
                    // ignored.
                    if (msg.arg1 == 1) {
                        activity.startSetBriefInfo();
                    } else if (msg.arg1 == 0) {
                        activity.showLoginError(msg.arg2);
                    }
                    break;
                default:
                    throw new RuntimeException("eeee");
            }
        }
    }

    // 0: account not yet registered, 1: registered, only login is left
    int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.register, backListener);
        handler5 = new ActivityHandler(this);
        // All three extras are read as strings; register(), login() and startSetBriefInfo()
        // combine code and phone_num, and token is sent only by register().
        phoneNum = getIntent().getStringExtra("phone_num");
        token = getIntent().getStringExtra("token");
        countryCode = getIntent().getStringExtra("code");
        phoneView = (TextView) findViewById(R.id.activity_register2_phonenum);
        phoneView.setText(phoneNum);
        passwordEdit = (EditText) findViewById(R.id.activity_register2_et);
        clearButton = (ImageView) findViewById(R.id.activity_register2_edit_del);
        showPasswordBox = (CheckBox) findViewById(R.id.activity_register2_see);
        showPasswordBox.setOnCheckedChangeListener(this);
        finishButton = (Button) findViewById(R.id.activity_register2_finish);
        hintView = (TextView) findViewById(R.id.activity_register2_et_hint);
        clearButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Finish starts disabled. The text watcher added next is given this activity and is the
        // code that reacts to typed input.
        finishButton.setEnabled(false);
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
        initDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // register() shows the static LoadingDialog2, so it is dismissed here in case the activity
        // dies while a request is still pending.
        LoadingDialog2.dismiss();
        if (handler5 != null) {
            // Passing null removes every pending callback and message. Nulling the field makes
            // onPair skip sending.
            handler5.removeCallbacksAndMessages(null);
            handler5 = null;
        }
    }

    /**
     * Builds the three confirmation dialogs once. Each button listener is given this activity, so
     * the dialogs can act on it later.
     */
    private void initDialogs() {
        giveUpDialog = new ConfirmDialog(this);
        giveUpDialog.setGravity(Gravity.CENTER);
        giveUpDialog.setMessage(R.string.give_up_txt);
        giveUpDialog.setNegativeButton(getString(R.string.give_up), new RegisterGuideRedirectListener(this));
        giveUpDialog.setPositiveButton(getString(R.string.keep_on), new RegisterCancelDialogListener(this));

        recheckDialog = new ConfirmDialog(this);
        recheckDialog.setGravity(Gravity.CENTER);
        recheckDialog.setMessage(R.string.recheck_txt);
        recheckDialog.setNegativeButton(getString(R.string.cancel), new RegisterCloseDialogListener(this));
        recheckDialog.setPositiveButton(getString(R.string.recheck), new RegisterRetryListener(this));

        loginDialog = new ConfirmDialog(this);
        loginDialog.setGravity(Gravity.CENTER);
        loginDialog.setMessage(R.string.login2_txt);
        loginDialog.setNegativeButton(getString(R.string.cancel), new RegisterAbortDialogListener(this));
        loginDialog.setPositiveButton(getString(R.string.login2), new RegisterLoginRedirectListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home never finishes directly; it shows the give-up dialog and the method returns
                // true.
                giveUpDialog.show();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register2_edit_del:
                passwordEdit.setText("");
                break;
            case R.id.activity_register2_finish:
                // A null network or a false flag both count as offline; in that case no length
                // check or request happens.
                if (NetworkUtils.getActiveNetwork() == null || NetworkUtils.getActiveNetwork().flag == false) {
                    ToastUtils.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                } else {
                    // Length is counted in GBK bytes of the trimmed text, and anything under 6
                    // bytes is rejected. For example "abcde" is 5 bytes and fails, while three
                    // Chinese characters take 6 bytes in GBK and pass.
                    if (TextFormatUtils.getGbkByteLength(passwordEdit.getText().toString().trim()) < 6) {
                        Toast.makeText(this, R.string.pw_not_enough, Toast.LENGTH_SHORT).show();
                    } else if (step == 0) {
                        // Only the register path shows the loading dialog here; showLoginError
                        // dismisses it when a login fails.
                        LoadingDialog2.show(this, R.string.wait_up, false).setCanceledOnTouchOutside(false);
                        register();
                    } else if (step == 1) {
                        login();
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        // Saves the cursor position before the input type changes, so it can be put back with
        // setSelection afterwards.
        int start = passwordEdit.getSelectionEnd();
        if (isChecked) {
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordEdit.setSelection(start);
    }

    @Override
    public void onBackPressed() {
        // Back opens the give-up dialog instead of finishing the activity.
        giveUpDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result is passed to AccountKitLauncher together with a
        // RegisterCodeCallback for this activity; no request code is filtered here.
        AccountKitLauncher.handleResult(requestCode, resultCode, intent, new RegisterCodeCallback(this));
    }

    private void register() {
        RequestParams params = new RequestParams();
        // The phone is sent as "+code-number"; for example code 86 and number 13800000000 give
        // "+86-13800000000". login() and startSetBriefInfo() build the same format.
        params.put("mobile", "+" + countryCode + "-" + phoneNum);
        try {
            // The trimmed password is URL-encoded as UTF-8 and then hashed with SHA-1. If encoding
            // throws, passwordHash keeps its previous value.
            passwordHash = Encryptor.encrypt(URLEncoder.encode(passwordEdit.getText().toString().trim(), "UTF-8"), "SHA-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("passwd", passwordHash);
        params.put("access_token", token);
        // The reply goes to RegisterRequestCallback, which holds this activity.
        HttpHelper2.request(ApiUrls.registerByAccountKitUrl, HttpHelper2.HttpMethod.POST, params, new RegisterRequestCallback(this),0,null);
    }

    final void login() {
        // This activity implements IntPairListener, and onPair removes it from EventCenter; that
        // is the path by which the login result comes back here.
        SessionUtil.doLogin(this, this, 1, "+" + countryCode + "-" + phoneNum, passwordHash);
    }

    private void startSetBriefInfo() {
        // Hands the phone string and the password hash to the next screen along with want_to 2.
        // finish() then removes this form from the back stack.
        Intent i = new Intent(this, SetBriefInfoActivity2.class);
        i.putExtra("want_to", 2);
        i.putExtra("phone_number_encode", "+" + countryCode + "-" + phoneNum);
        i.putExtra("password", passwordHash);
        startActivity(i);
        finish();
    }

    private void showLoginError(int whichError) {
        LoadingDialog2.dismiss();
        ToastUtils.showError(this, whichError);
    }

    @Override
    public void onPair(int request, int result) {
        // Records the current time in the application's startTime before anything else runs.
        HSingApplication.getInstance().startTime = System.currentTimeMillis();
        // Unregisters on the first pair received, so later events no longer reach this activity.
        EventCenter.getInstance().removeListener(this);
        if (handler5 != null) {
            Message message = new Message();
            message.what = 1;
            message.arg1 = request;
            message.arg2 = result;
            // Drops any earlier result that has not yet been delivered, so only the latest one is
            // handled. arg1 carries request and arg2 carries result.
            handler5.removeMessages(1);
            handler5.sendMessage(message);
        }
    }
}
