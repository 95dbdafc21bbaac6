/*
 * Lets a user sign in with a phone number and password, either taken from intent extras or
 * restored from the most recent stored account. onCreate reads the saved country code, binds
 * views, fills the fields and only then attaches listeners. doLogin hands the account and password
 * to SessionUtil, and the answer comes back through onPair, which posts it to LoginHandler on the
 * main thread. The handler then either opens MainActivity or passes the failure to
 * handleLoginError. The prefilled flag decides whether doLogin reads the fields or the stored
 * account, and onDestroy detaches the listener and the handler so late results are dropped.
 */
package com.quavovo.hsing.activity;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;
import com.quavovo.hsing.database.AccountDbHelper;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.event.IntPairListener;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.utils.AccountKitLauncher;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.CountryManager;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.utils.SessionUtil;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class AccountLoginActivity extends BasicActivity implements View.OnClickListener, IntPairListener {

    /**
     * Turns login results into UI actions on the thread that created it. It holds the activity
     * only through a weak reference, so a queued message does not keep a closed screen alive.
     */
    private static class LoginHandler extends Handler {

        WeakReference<AccountLoginActivity> activityRef;

        LoginHandler(AccountLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountLoginActivity activity = activityRef.get();
            // A result that arrives after the activity was collected, or after it began finishing,
            // is dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // What code 1 is the only one onPair sends. An arg1 of 1 opens the main screen, an
            // arg1 of 0 passes the reason in arg2 to handleLoginError, and any other arg1 is
            // ignored; any other what code throws.
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        activity.goToMainActivity();
                    } else if (msg.arg1 == 0) {
                        activity.handleLoginError(msg.arg2);
                    }
                    break;
                default:
                    throw new RuntimeException("eeee");
            }
        }
    }

    /**
     * ARGB colors for the protocol line: gray for the lead-in text and blue for the underlined
     * second part.
     */
    private ForegroundColorSpan lightSpan = new ForegroundColorSpan(0xFF999999);
    private ForegroundColorSpan darkSpan = new ForegroundColorSpan(0xFF7495B9);
    private static final int REQUEST_CODE_QUICKREGISTER = 99;
    private static final int REQUEST_CODE_COUNTRY_PICK = 1;

    private RelativeLayout countryLayout;
    private TextView countryNameText;
    TextView countryCodeText;

    EditText phoneEdit, passwordEdit;
    Button deletePhoneButton, deletePasswordButton;
    TextView loginButton;
    private TextView registerText;
    private TextView forgetPasswordText;
    private ConfirmDialog forgetPasswordDialog;
    /**
     * Counts results with reason 401 since this screen was created. At 5 or more, every later
     * error shows the forgot-password dialog instead of a toast.
     */
    private int loginFailures;
    /**
     * Set only when no phone number came in the intent. doLogin reads it when prefilled is false.
     */
    private GTAccount savedAccount;
    /**
     * Dialing code such as 86; 0 means no country has been chosen, in which case the hint text
     * shows.
     */
    private int countryCode = 0;
    private TextView protocolText;
    private TextView countryHintText;

    FacebookLoginHelper tracker;
    private LinearLayout facebookButton;
    private CallbackManager facebookCallbacks;

    int loginFlag;
    private AccountLoginActivity.LoginHandler handler;
    /**
     * True when the phone came from the intent, so doLogin builds the account from the fields.
     * False makes doLogin send the stored number and password unchanged.
     */
    boolean prefilled = false;

    /**
     * For a non-empty field, its delete button appears only when the matching flag is set.
     */
    boolean showPhoneClear, showPasswordClear;
    int phoneLength, passwordLength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new AccountLoginActivity.LoginHandler(this);

        setContentView(R.layout.activity_account_login2);
        setTitleEnabled(true);

        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.login, backListener);

        // Read before bindViews, because showCountry inside bindViews uses it to fill the country
        // row.
        countryCode = SharedPrefUtil.getInstance().getCountryCode();

        bindViews();

        String presetPhone = getIntent().getStringExtra("phone_num");
        int presetPhoneCode = getIntent().getIntExtra("phone_code", 0);

        // Extras from the launching screen override the stored country, and the new code is saved
        // to preferences. For the listed codes the name is set here; any other code keeps whatever
        // name showCountry already set.
        if (presetPhone != null) {
            countryHintText.setVisibility(View.GONE);
            countryCode = presetPhoneCode;
            SharedPrefUtil.getInstance().setCountryCode(countryCode);
            countryCodeText.setText(String.format(HSingApplication.getInstance().getString(R.string.country_code_s), countryCode));
            switch (presetPhoneCode) {
                case 1:
                    countryNameText.setText(R.string.US);
                    break;
                case 65:
                    countryNameText.setText(R.string.SG);
                    break;
                case 84:
                    countryNameText.setText(R.string.VN);
                    break;
                case 86:
                    countryNameText.setText(R.string.CN);
                    break;
                case 852:
                    countryNameText.setText(R.string.HK);
                    break;
                case 853:
                    countryNameText.setText(R.string.MO);
                    break;
                case 886:
                    countryNameText.setText(R.string.TW);
                    break;
                case 60:
                    countryNameText.setText(R.string.MY);
                    break;
                default:
                    break;
            }

            prefilled = true;
            phoneEdit.setText(presetPhone);
            // Recorded here because no text watcher is attached yet to track this change.
            phoneLength = phoneEdit.length();
        } else {
            restoreSavedLogin();
        }

        // 设置监听事件
        setListeners();
        HttpReporter.startFirstUseReport();
        // Must exist before any result reaches the last branch of onActivityResult, which forwards
        // to it.
        facebookCallbacks = CallbackManager.Factory.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a launch with the kicked extra shows the forced-logout toast
        // each time the screen returns to the front.
        showKickedPrompt();
    }

    private void showKickedPrompt() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("kicked", false)) {
            ToastUtils.show(this, R.string.forced_logout_prompt);
        }
    }

    private void restoreSavedLogin() {
        // Only numbers starting with '+' are restored into the fields. Otherwise, or when there is
        // no stored account, the password field just loses focus.
        savedAccount = AccountDbHelper.getInstance(getApplicationContext()).getLatestAccount();

        if (null != savedAccount) {
            AppLog.infoIfNotNull("AccountLoginActivity", "try to login " + savedAccount.toString());
            if (null != savedAccount.number && savedAccount.number.startsWith("+")) {
                if (savedAccount.number.contains("-")) {
                    // The dashed form keeps the part after the first dash: '+86-13800000000' gives
                    // '13800000000'.
                    String[] temps = savedAccount.number.split("-");
                    phoneEdit.setText(temps[1]);
                } else {
                    // The undashed form strips as many characters as '+' plus the current country
                    // code has. With code 86, '+8613800000000' loses '+86'; the digits themselves
                    // are not compared with the code.
                    setPhoneWithoutPrefix(normalizeNumber(savedAccount.number));
                }
                // With a stored password, the field gets fixed text and the cursor moves to its
                // end. doLogin, with prefilled false, sends savedAccount.password rather than the
                // field's text.
                if (TextUtils.isEmpty(savedAccount.password)) {
                    passwordEdit.setText("");
                } else {
                    passwordEdit.setText("123456");
                    passwordEdit.setSelection(passwordEdit.getText().toString()
                            .length());
                }
                prefilled = false;
                // Listeners are not attached yet, so lengths, delete-button visibility and the
                // login button's state are computed here directly. The button enables only when
                // both fields are non-empty.
                phoneLength = phoneEdit.getText().toString().length();
                passwordLength = passwordEdit.getText().toString().length();

                if (phoneLength > 0) {
                    if (showPhoneClear) {
                        deletePhoneButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    deletePhoneButton.setVisibility(View.GONE);
                }

                if (passwordLength > 0) {
                    if (showPasswordClear) {
                        deletePasswordButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    deletePasswordButton.setVisibility(View.GONE);
                }

                if (phoneLength > 0 && passwordLength > 0) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }

                if (phoneEdit.isFocused()) {
                    phoneEdit.clearFocus();
                }
            } else {
                if (passwordEdit.isFocused())
                    passwordEdit.clearFocus();
            }
        } else {
            if (passwordEdit.isFocused())
                passwordEdit.clearFocus();
        }
    }

    /**
     * bindView 绑定view组件的id
     */
    private void bindViews() {
        countryLayout = (RelativeLayout) findViewById(R.id.country_and_zone_rlayout);
        countryNameText = (TextView) findViewById(R.id.country_name_tv);
        countryCodeText = (TextView) findViewById(R.id.country_code_tv);
        countryHintText = (TextView) findViewById(R.id.country_hint_tv);
        // Fills the country row from the code read in onCreate; a code of 0 only shows the hint.
        showCountry(countryCode);

        phoneEdit = (EditText) findViewById(R.id.activity_account_login_phone_number);
        passwordEdit = (EditText) findViewById(R.id.activity_account_login_password);
        // Gives the password field the phone field's typeface so both render alike.
        passwordEdit.setTypeface(phoneEdit.getTypeface());
        deletePhoneButton = (Button) findViewById(R.id.activity_account_login_btn_delete_phone_number);
        deletePasswordButton = (Button) findViewById(R.id.activity_account_login_btn_delete_password);

        loginButton = (TextView) findViewById(R.id.activity_account_login_btn_login);
        registerText = (TextView) findViewById(R.id.activity_account_login_register_tv);
        forgetPasswordText = (TextView) findViewById(R.id.activity_account_login_forget_password_tv);
        facebookButton = (LinearLayout) findViewById(R.id.fb_btn);

        protocolText = (TextView) findViewById(R.id.user_protocol_tv);
        String one = HSingApplication.getInstance().getString(R.string.user_protocol_one);
        String two = HSingApplication.getInstance().getString(R.string.user_protocol_two);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(one);
        // Marks where the first part ends. The gray span then covers 0 to oneIndex and the blue
        // span covers the underlined part up to the end; EXCLUSIVE_EXCLUSIVE keeps the spans from
        // growing when text is inserted at their edges.
        int oneIndex = ssb.length();
        ssb.setSpan(lightSpan, 0, oneIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(Html.fromHtml("<u>" + two + "</u>"));
        ssb.setSpan(darkSpan, oneIndex, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(ssb);

    }

    /**
     * setListeners 监听布局控件的事件处理
     */
    private void setListeners() {
        // The text watchers are attached here, after onCreate has filled the fields, so they see
        // only later edits.
        countryLayout.setOnClickListener(new OpenCountryCodeListener(this));
        loginButton.setOnClickListener(new CountryZoneClickListener(this));
        registerText.setOnClickListener(new RegisterClickListener(this));
        forgetPasswordText.setOnClickListener(new FindPasswordClickListener(this));
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
        phoneEdit.setOnFocusChangeListener(new PhoneFocusListener(this));

        passwordEdit.addTextChangedListener(new PasswordTextWatcher2(this, passwordEdit, Integer.MAX_VALUE, true));
        deletePhoneButton.setOnClickListener(new ClearInputClickListener(this));
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
        deletePasswordButton.setOnClickListener(new AccountLoginClearListener(this));
        facebookButton.setOnClickListener(new AccountLoginClickListener(this));
        // The activity's own onClick serves only this view and opens the user protocol page.
        protocolText.setOnClickListener(this);
    }

    /**
     * 去除国家代码得到纯手机号
     *
     * @param number 手机号
     */
    private void setPhoneWithoutPrefix(String number) {
        // Null or empty input leaves the field unchanged. A number shorter than the prefix makes
        // substring throw.
        if (!TextUtils.isEmpty(number)) {
            String countryCodePrefix = "+" + countryCode;
            String withoutCode = number.substring(countryCodePrefix.length());
            phoneEdit.setText(withoutCode);
        }
    }

    private void showCountry(int countryCode) {
        // Code 0 shows the hint and leaves the name and code text untouched. Any other code looks
        // up its name through CountryManager.
        if (countryCode == 0) {
            countryHintText.setVisibility(View.VISIBLE);
        } else {
            countryHintText.setVisibility(View.GONE);
            String countryName = CountryManager.getInstance().getCountryName(countryCode);
            countryCodeText.setText(String.format(HSingApplication.getInstance().getString(R.string.country_code_s), countryCode));
            countryNameText.setText(countryName);
        }
    }

    /**
     * 以 %2b 开头时把 %2b 还原为 +
     */
    private String normalizeNumber(String raw) {
        // replace swaps every '%2b', not just the leading one, so '%2b86%2b1' becomes '+86+1'.
        // Matching is case-sensitive, so '%2B' is left alone.
        if (raw.startsWith("%2b")) {
            raw = raw.replace("%2b", "+");
        }
        return raw;
    }

    /**
     * 登录接口
     *
     */
    final void doLogin() {
        String account, sdkPassword;
        // On the fields path, code 86 and phone '13800000000' give the account '+86-13800000000'.
        // The trimmed password is URL-encoded and then passed to Encryptor with 'SHA-1'.
        if (prefilled) {
            account = "+" + countryCode + "-" + phoneEdit.getText().toString().trim();
            sdkPassword = Encryptor.encrypt(URLEncoder.encode(passwordEdit.getText().toString().trim()), "SHA-1");
        } else {
            // The stored path sends the number and password exactly as saved, and it needs
            // savedAccount to be non-null.
            account = savedAccount.number;
            sdkPassword = savedAccount.password;
        }

        // Offline, no request is made and only a toast shows. Otherwise the answer arrives later
        // through onPair.
        if (NetworkUtils.isNetworkConnected()) {
            SessionUtil.doLogin(this, this, 1, account, sdkPassword);
        } else {
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity hide the soft keyboard of whichever view has focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to GuideActivity and closes this screen, rather than returning to the
        // previous one.
        Intent intent = new Intent(this, GuideActivity.class);

        ActivityNavigator.startActivitySafely(this, intent);
        finish();
    }

    private void goToMainActivity() {
        LoadingDialog2.dismiss();
        Intent intent = new Intent(this, MainActivity.class);

        intent.putExtra("extra_is_show_ad", true);
        ActivityNavigator.startActivitySafely(this, intent);
        finish();
    }

    private void handleLoginError(int reason) {
        // Only reason 401 counts toward the limit. The fifth 401 makes loginFailures 5 and shows
        // the dialog; from then on, any reason shows it.
        if (reason == 401) {
            loginFailures++;
        }

        LoadingDialog2.dismiss();
        if (loginFailures >= 5) {
            showForgetPasswordDialog();
        } else {
            // Reasons that ProtoInterface.canRelogin accepts still lead into the main screen. All
            // other reasons show an error toast.
            if (ProtoInterface.canRelogin(reason)) {
                goToMainActivity();
                return;
            }

            ToastUtils.showError(this, reason);
        }
    }

    @Override
    public void onPair(int arg1, int arg2) {
        // Stamps the application's startTime with the moment the result arrived.
        HSingApplication.getInstance().startTime = System.currentTimeMillis();
        AppLog.info("AccountLoginActivity", "login res: sub_type=" + arg1 + ",reason=" + arg2);
        // Stops listening to EventCenter once a result arrives.
        EventCenter.getInstance().removeListener(this);
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            // Drops any undelivered earlier result so only the newest one is handled. A null
            // handler, after onDestroy, drops the result entirely.
            handler.removeMessages(1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        if (tracker != null) {
            tracker.getTokenTracker().stopTracking();
        }
        // Detaching the listener, clearing the weak reference and nulling the handler make any
        // later onPair call or queued message do nothing.
        EventCenter.getInstance().removeListener(this);
        LoadingDialog2.dismiss();

        if (handler != null && handler.activityRef != null) {
            handler.activityRef.clear();
        }

        handler = null;

        // Closes the dialog before the activity's window goes away.
        dismissForgetPasswordDialog();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Quick-register results go to AccountKitLauncher, and a country pick with result code 2
        // updates the country. Anything else closes the loading dialog and then goes to the
        // Facebook callback manager.
        if (requestCode == REQUEST_CODE_QUICKREGISTER) {
            AccountKitLauncher.handleResult(
                    requestCode,
                    resultCode,
                    data,
                    new LoginResultCallback(this)
            );
        } else if (requestCode == REQUEST_CODE_COUNTRY_PICK && resultCode == 2) {
            Country country = (Country) data.getSerializableExtra("country");
            if (country != null) {
                // A picked code of 0 keeps the current code, yet a non-empty name still replaces
                // the shown name.
                if (country.code != 0) {
                    countryHintText.setVisibility(View.GONE);
                    countryCode = country.code;
                    SharedPrefUtil.getInstance().setCountryCode(country.code);
                    countryCodeText.setText(String.format(
                            HSingApplication.getInstance().getString(R.string.country_code_s), country.code));
                }

                if (!TextUtils.isEmpty(country.name)) {
                    countryNameText.setText(country.name);
                }
            }
        } else {
            LoadingDialog2.dismiss();
            facebookCallbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    private ConfirmDialog buildForgetPasswordDialog() {
        // Built once and reused; its two buttons lead to password recovery or cancel.
        if (forgetPasswordDialog == null) {
            forgetPasswordDialog = new ConfirmDialog(this);
            forgetPasswordDialog.setGravity(Gravity.CENTER);
            forgetPasswordDialog.setMessage(R.string.find_pwd_dialog_tip);
            forgetPasswordDialog.setPositiveButton(HSingApplication.getInstance().getResources()
                    .getString(R.string.forget_pwd), new LoginDialogConfirmListener(this));
            forgetPasswordDialog.setNegativeButton(HSingApplication.getInstance()
                    .getString(R.string.cancel), new LoginDialogCancelListener(this));
        }

        return forgetPasswordDialog;
    }

    public void showForgetPasswordDialog() {
        forgetPasswordDialog = buildForgetPasswordDialog();
        // Repeated failures while the dialog is up do not show it a second time.
        if (!forgetPasswordDialog.isShowing()) {
            forgetPasswordDialog.show();
        }
    }

    public void dismissForgetPasswordDialog() {
        if (forgetPasswordDialog != null && forgetPasswordDialog.isShowing()) {
            forgetPasswordDialog.cancel();
        }
    }

    // 打开用户协议页面
    @Override
    public void onClick(View v) {
        // Opens the service-terms URL in BaseWebViewActivity as a new task, without its bottom
        // toolbar.
        Intent intent = new Intent(AccountLoginActivity.this, BaseWebViewActivity.class);
        intent.putExtra("actionbar_title", getResources().getString(R.string.privacy_title));
        intent.putExtra("base_webview_url", ApiUrls.serviceUrl);
        intent.putExtra("isJump2FirstPage", true);
        intent.putExtra("isNoShowBottomTool", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
