/*
 * Lets a user whose phone was already verified set a new password; the phone number, country code
 * and access token arrive as intent extras. The finish button checks the network and a minimum
 * length. Then, by mode, it either posts the hashed password with the token or hands the
 * credentials to SessionUtil.doLogin. Login outcomes reach onPair, which posts them to
 * FindPasswordHandler, where a success moves on through navigateNext and a failure shows an error.
 * Three confirm dialogs are built up front, and both back paths return to GuideActivity.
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
import com.quavovo.hsing.utils.ActivityNavigator;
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

public class FindPasswordActivity2 extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IntPairListener{

    private EditText passwordEdit;
    private ImageView clearButton;
    private CheckBox showPasswordCheck;
    TextView hintView;
    Button finishButton;
    String phoneNum;
    TextView phoneView;
    /**
     * Holds the SHA-1 hash computed by sendPasswordReset or sendRecheckCode, never the plain text;
     * navigateNext and sendCode read it as it stands.
     */
    private String password = "";
    String code;
    /**
     * Created in onCreate before any request can start, so onPair normally finds it non-null.
     */
    private FindPasswordHandler handler;
    /**
     * Access token from the intent, sent as access_token with both the reset and the register
     * requests.
     */
    String token;
    int mode = 0;  // 0: reset the password, 1: log in
    ConfirmDialog notRegisteredDialog;
    /**
     * Read only by navigateNext: true leads to MainActivity, false leads to SetBriefInfoActivity2.
     */
    boolean isRegistered;
    private ConfirmDialog giveUpDialog;
    private ConfirmDialog recheckDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpw);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.reset_pw, backListener);
        handler = new FindPasswordHandler(this);

        phoneNum = getIntent().getStringExtra("phone_num");
        token = getIntent().getStringExtra("token");
        code = getIntent().getStringExtra("code");

        phoneView = (TextView) findViewById(R.id.activity_register2_phonenum);
        phoneView.setText(phoneNum);

        passwordEdit = (EditText) findViewById(R.id.activity_register2_et);
        clearButton = (ImageView) findViewById(R.id.activity_register2_edit_del);
        showPasswordCheck = (CheckBox) findViewById(R.id.activity_register2_see);
        showPasswordCheck.setOnCheckedChangeListener(this);
        finishButton = (Button) findViewById(R.id.activity_register2_finish);
        hintView = (TextView) findViewById(R.id.activity_register2_et_hint);

        clearButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // The button starts disabled; the watcher added below is given this activity so it can
        // react to typing.
        finishButton.setEnabled(false);

        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));

        // Only builds the dialogs and wires their buttons; none is shown here.
        showDialogs();
    }

    /**
     * Each dialog button gets a listener bound to this activity, so the dialogs can call back into
     * it when shown later.
     */
    private void showDialogs() {
        giveUpDialog = new ConfirmDialog(this);
        giveUpDialog.setGravity(Gravity.CENTER);
        giveUpDialog.setMessage(R.string.give_up_txt);
        giveUpDialog.setNegativeButton(getString(R.string.give_up), new FindPasswordExitListener(this));
        giveUpDialog.setPositiveButton(getString(R.string.keep_on), new CancelFindPasswordDialogListener(this));

        recheckDialog = new ConfirmDialog(this);
        recheckDialog.setGravity(Gravity.CENTER);
        recheckDialog.setMessage(R.string.recheck_txt);
        recheckDialog.setNegativeButton(getString(R.string.cancel), new DismissFindPasswordDialogListener(this));
        recheckDialog.setPositiveButton(getString(R.string.recheck), new FindPasswordSettingsListener(this));

        // register
        notRegisteredDialog = new ConfirmDialog(this);
        notRegisteredDialog.setGravity(Gravity.CENTER);
        notRegisteredDialog.setMessage(R.string.your_phone_not_register);
        notRegisteredDialog.setNegativeButton(getString(R.string.cancel), new CloseFindPasswordDialogListener(this));
        notRegisteredDialog.setPositiveButton(getString(R.string.go_register), new FindPasswordRegisterListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home opens GuideActivity and finishes instead of simply popping back; other
        // items fall through to the superclass.
        boolean isDeal = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.startActivitySafely(this, new Intent(this,
                        GuideActivity.class));
                finish();
                isDeal = true;
                break;
            default:
                isDeal = super.onOptionsItemSelected(item);
                break;
        }
        return isDeal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register2_edit_del:
                passwordEdit.setText("");
                break;
            case R.id.activity_register2_finish:
                // Either no active network or one whose flag is false counts as offline; a toast
                // is shown and nothing is sent.
                if (NetworkUtils.getActiveNetwork() == null || !NetworkUtils.getActiveNetwork().flag) {
                    ToastUtils.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();

                } else {
                    // Length is taken from TextFormatUtils.getGbkByteLength of the trimmed text,
                    // and anything under 6 is rejected with a toast before any request.
                    int pwLength = TextFormatUtils.getGbkByteLength(passwordEdit.getText().toString().trim());
                    if (pwLength < 6) {
                        Toast.makeText(this, R.string.pw_not_enough, Toast.LENGTH_SHORT).show();

                    } else {
                        if (mode == 0) {
                            // Touches outside cannot dismiss this dialog while the reset runs;
                            // showError closes it through the static LoadingDialog2.dismiss.
                            LoadingDialog2 ld = LoadingDialog2.show(this, R.string.in_set_pw, false);
                            ld.setCanceledOnTouchOutside(false);
                            sendPasswordReset();
                        } else if (mode == 1) {

                            // Mode 1 shows no loading dialog before logging in.
                            sendCode();
                        }
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The caret position is saved first so it can be put back after the input type changes.
        int index = passwordEdit.getSelectionEnd();
        if (b) {

            // Checked shows the text with the visible-password variation; unchecked goes back to a
            // masked text class.
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {

            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordEdit.setSelection(index);
    }

    @Override
    public void onBackPressed() {
        // Behaves the same as the toolbar home button.
        ActivityNavigator.startActivitySafely(this, new Intent(this,
                GuideActivity.class));
        finish();
    }

    /**
     * Keeps the activity only through a weak reference, so a queued message does not hold a closed
     * screen alive; messages are dropped once it is gone or finishing.
     */
    private static class FindPasswordHandler extends Handler {
        WeakReference<FindPasswordActivity2> activityRef;

        FindPasswordHandler(FindPasswordActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPasswordActivity2 activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // arg1 carries the event from onPair: 1 moves on, 0 shows the error code held
                    // in arg2, and any other value is ignored.
                    if (msg.arg1 == 1) {
                        activity.navigateNext();
                    } else if (msg.arg1 == 0) {
                        //failure
                        activity.showError(msg.arg2);
                    }
                    break;
                }

                default:
                    // Only what = 1 is expected; onPair is the only sender shown, and it always
                    // uses 1.
                    throw new RuntimeException("eeee");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is passed to AccountKitLauncher with a callback bound to this activity.
        AccountKitLauncher.handleResult(requestCode, resultCode, data, new FindPasswordResultCallback(this));
    }

    private void sendPasswordReset() {
        try {
            // The trimmed text is URL-encoded as UTF-8 before hashing, so "a b" becomes "a+b" and
            // is then hashed with SHA-1. If the encoding throws, password keeps its previous
            // value.
            password = Encryptor.encrypt(URLEncoder.encode(passwordEdit.getText().toString().trim(),"UTF-8"),"SHA-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The phone is sent as "+code-number", for example code "1" and number "5550100" give
        // "+1-5550100".
        params.put("mobile", "+" + code + "-" + phoneNum);
        params.put("passwd", password);
        params.put("access_token", token);

        // The reply goes to ResetPasswordResponseCallback, which is bound to this activity.
        HttpHelper2.request(ApiUrls.updatePasswordByAccountKitUrl, HttpHelper2.HttpMethod.POST,
                params, new ResetPasswordResponseCallback(this), 0, null);
    }

    /**
     * Sends the same mobile, password hash and token as the reset, but to the register endpoint
     * and with FindPasswordResponseCallback.
     */
    final void sendRecheckCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", "+" + code + "-" + phoneNum);
        try {
            password = Encryptor.encrypt(URLEncoder.encode(passwordEdit.getText().toString().trim(),"UTF-8"),"SHA-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("passwd", password);
        params.put("access_token", token);
        HttpHelper2.request(ApiUrls.registerByAccountKitUrl, HttpHelper2.HttpMethod.POST,
                params, new FindPasswordResponseCallback(this), 0, null);
    }

    final void sendCode() {
        // This activity is passed both as the context and as the listener, so the login outcome
        // comes back through onPair. It sends the stored hash, not the text in the field.
        SessionUtil.doLogin(this, this, 1, "+" + code + "-" + phoneNum, password);
    }

    /**
     * A registered user goes to MainActivity once the loading dialog is dismissed. Otherwise
     * SetBriefInfoActivity2 opens with want_to 2, the "+code-number" phone and the hashed
     * password. Both paths finish this screen.
     */
    private void navigateNext() {
        Intent intent;
        if (isRegistered) {
            LoadingDialog2.dismiss();
            intent = new Intent(this, MainActivity.class);
            ActivityNavigator.startActivitySafely(this, intent);
        } else{
            intent = new Intent(this, SetBriefInfoActivity2.class);
            intent.putExtra("want_to", 2);
            intent.putExtra("phone_number_encode", "+" + code + "-" + phoneNum);
            intent.putExtra("password", password);
            startActivity(intent);

        }
        finish();
    }

    private void showError(final int errorCode) {
        LoadingDialog2.dismiss();
        ToastUtils.showError(this, errorCode);
    }

    @Override
    public void onPair(int event, int errorCode) {

        // Stamps the application's startTime with the current clock before the result is handled.
        HSingApplication.getInstance().startTime = System.currentTimeMillis();
        // Unregisters at once, so each listening session delivers at most one result.
        EventCenter.getInstance().removeListener(this);
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = event;
            msg.arg2 = errorCode;
            // Drops any still-queued what = 1 message, so only the newest result is handled.
            handler.removeMessages(msg.what);
            handler.sendMessage(msg);
        }
    }
}
