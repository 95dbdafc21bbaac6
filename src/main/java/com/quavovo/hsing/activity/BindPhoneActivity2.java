package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AccountKitLauncher;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

/**
 * Binds the phone number that AccountKit verified (extras phone_num, token, code) to the logged-in
 * account: POST bind_mobile_by_account_kit {uid, token, mobile "+code-number", access_token}.
 * 200 stores the number, 405 shows limitDialog, 403 boundDialog (bind another number).
 */
public class BindPhoneActivity2 extends BasicActivity implements View.OnClickListener {

    TextView phoneView;
    String phoneNum, countryCode, token;
    ConfirmDialog limitDialog, boundDialog;
    private ConfirmDialog giveUpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone2);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.bind_phone_title, backListener);
        phoneNum = getIntent().getStringExtra("phone_num");
        token = getIntent().getStringExtra("token");
        countryCode = getIntent().getStringExtra("code");
        phoneView = (TextView) findViewById(R.id.bind_phone2_phone_tv);
        phoneView.setText(phoneNum);
        findViewById(R.id.bind_phone2_bind_btn).setOnClickListener(this);
        initDialogs();
    }

    private void initDialogs() {
        giveUpDialog = new ConfirmDialog(this);
        giveUpDialog.setGravity(Gravity.CENTER);
        giveUpDialog.setMessage(R.string.give_up_txt);
        giveUpDialog.setNegativeButton(getString(R.string.give_up), new FinishActivityListener(this));
        giveUpDialog.setPositiveButton(getString(R.string.keep_on), new CancelDialogListener(this));

        limitDialog = new ConfirmDialog(this);
        limitDialog.setGravity(Gravity.CENTER);
        limitDialog.setMessage(R.string.bind_phone_limit_txt);
        limitDialog.setPositiveButton(getString(R.string.ok), new FinishDialogListener(this));
        limitDialog.setSingleButton();

        boundDialog = new ConfirmDialog(this);
        boundDialog.setGravity(Gravity.CENTER);
        boundDialog.setMessage(R.string.this_phone_had_binded);
        boundDialog.setNegativeButton(getString(R.string.cancel), new DismissDialogListener(this));
        boundDialog.setPositiveButton(getString(R.string.bind_other_phone), new OpenAccountSettingsListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog2.dismiss();
    }

    @Override
    public void onBackPressed() {
        giveUpDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bind_phone2_bind_btn) {
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.show(this, R.string.net_is_invalid_tip);
                return;
            }
            LoadingDialog2.show(this, R.string.binding, false);
            bindPhone();
        }
    }

    private void bindPhone() {
        RequestParams params = new RequestParams();
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());
        params.put("mobile", "+" + countryCode + "-" + phoneNum);
        params.put("access_token", token);
        HttpHelper2.requestAsync(ApiUrls.bindMobileByAccountKitUrl, HttpHelper2.HttpMethod.POST, params, null,
                0, 0, null, new BindPhoneResponseHandler(this));
    }

    /**
     * Request 99 is a new AccountKit check started from boundDialog; it replaces the number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boundDialog.dismiss();
        AccountKitLauncher.handleResult(requestCode, resultCode, data, new BindPhoneResultCallback(this));
    }
}
