/*
 * Shows whether the account is linked to Facebook and to a mobile number, and starts either
 * binding flow. onResume reads both bindings from AppPrefs each time the screen comes back into
 * view, so the buttons reflect whatever AppPrefs holds at that moment. The Facebook button logs in
 * through FacebookLoginHelper. Its onLogin callback sends the user id, name and access token to
 * FacebookBinder, along with the app's uid and token, while a loading dialog is shown. The mobile
 * button launches AccountKitLauncher; its result returns through onActivityResult under request
 * code 99, and every other result goes to the Facebook CallbackManager.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AccountKitLauncher;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FacebookBinder;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.LoadingDialog2;

public class AccountBindingActivity extends BasicActivity implements View.OnClickListener, FacebookLoginHelper.LoginCallback {

    private boolean destroyed = false;

    TextView facebookText;
    private TextView mobileText;
    Button facebookButton;
    private Button mobileButton;

    private FacebookLoginHelper facebookHelper;
    private String savedValueK = null;
    private String savedValueL = null;
    private String savedValueM = null;

    private CallbackManager facebookCallbackManager;
    /**
     * Set from the most recent onLogin; onResume declares a local with the same name that shadows
     * this field and reads from AppPrefs instead.
     */
    String facebookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_binding);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.account_binding, backListener);
        initViews();
    }

    private void initViews() {
        facebookText = (TextView) findViewById(R.id.activity_account_binding_facebook_tv);
        mobileText = (TextView) findViewById(R.id.activity_account_binding_mobile_tv);
        facebookButton = (Button) findViewById(R.id.activity_account_binding_facebook_btn);
        mobileButton = (Button) findViewById(R.id.activity_account_binding_mobile_btn);
        facebookButton.setOnClickListener(this);
        mobileButton.setOnClickListener(this);
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String facebookName = AppPrefs.getInstance().getBindFacebookName();
        if (facebookName != null) {
            facebookText.setText(facebookName + "");
            facebookButton.setEnabled(false);
            facebookButton.setText(R.string.already_binding);
        } else {
            facebookText.setText(R.string.Facebook);
            facebookButton.setEnabled(true);
            facebookButton.setText(R.string.bind);
        }

        String mobileText = AppPrefs.getInstance().getBindMobile();
        if (mobileText != null) {
            // A stored value with a dash shows only the piece after the first dash, e.g.
            // 86-5551234 shows 5551234; without a dash the number goes through URL decoding and
            // prefix stripping.
            if(mobileText.contains("-")) {
                String[] strs = mobileText.split("-");
                this.mobileText.setText(strs[1]);
            }else {
                showMobile(normalizePhone(mobileText));
            }
            mobileButton.setEnabled(false);
            mobileButton.setText(R.string.already_binding);
        } else {
            mobileButton.setEnabled(true);
            mobileButton.setText(R.string.bind);
        }
    }

    // Strips the "+<country code>" prefix before showing the number
    private void showMobile(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            String temp = "+" + SharedPrefUtil.getInstance().getCountryCode();
            // Only the length of the prefix is used: with country code 86 the prefix +86 has three
            // characters, so +8612345 becomes 12345, whatever those first three characters are.
            mobile = mobile.substring(temp.length());
            mobileText.setText(mobile);
        }
    }

    // Decodes a URL-encoded leading "+"
    private String normalizePhone(String phone) {
        // Only a lowercase %2b at the very start triggers the replacement, and then every %2b in
        // the string is replaced; e.g. %2b8612345 becomes +8612345.
        return phone.startsWith("%2b") ? phone.replace("%2b", "+") : phone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_account_binding_facebook_btn:
                // The helper is created on the first tap only, so its token tracker is started
                // once, and onDestroy stops it only if the helper exists.
                if (facebookHelper == null) {
                    facebookHelper = new FacebookLoginHelper();
                    facebookHelper.getTokenTracker().startTracking();
                    facebookHelper.setCallback(this);
                }
                facebookHelper.login(this);
                break;
            case R.id.activity_account_binding_mobile_btn:
                AccountKitLauncher.launch(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (facebookHelper != null) {
            facebookHelper.getTokenTracker().stopTracking();
        }

        LoadingDialog2.dismiss();
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 99) {
            AccountKitLauncher.handleResult(requestCode, resultCode, data, new FacebookResultHandler(this));
        } else {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLogin(String userId, String userName, final String accessToken) {
        // A login result that arrives after the screen has started finishing is dropped, so no
        // dialog or bind request is started.
        if (isFinishing()) return;
        this.facebookName = userName;
        LoadingDialog2.show(this, R.string.binding);
        FacebookBinder.getInstance().bindFacebook(this,
                HSingApplication.getInstance().getUid(),
                HSingApplication.getInstance().getToken(),
                userId,
                accessToken,
                userName,
                new AccountBindingCallback(this));
    }

}
