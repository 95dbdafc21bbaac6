/*
 * Stand-in for Facebook Account Kit's phone-check screen (declare it in the manifest). A plain
 * form: country calling code, phone number, Confirm and Cancel. Confirm signs the number in
 * (AccountKit.signIn, token "ak-+<cc>-<number>") and returns it under the extra
 * "account_kit_log_in_result"; Cancel returns a cancelled result, Back returns none.
 */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    private static final String RESULT_KEY = "account_kit_log_in_result";

    public enum ResponseType {
        TOKEN
    }

    public enum TitleType {
        APP_NAME
    }

    private EditText countryCodeEdit;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Phone number check");
        form.addView(title);
        countryCodeEdit = new EditText(this);
        countryCodeEdit.setHint("Country code");
        countryCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        // Only a calling code such as "+44" fills the field. An ISO letter code such as "GB",
        // which Account Kit takes here, leaves the field empty.
        if (configuration != null && configuration.defaultCountryCode != null
                && configuration.defaultCountryCode.matches("\\+?[0-9]+")) {
            countryCodeEdit.setText(configuration.defaultCountryCode.replace("+", ""));
        }
        form.addView(countryCodeEdit);
        phoneEdit = new EditText(this);
        phoneEdit.setHint("Phone number");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        form.addView(phoneEdit);
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        form.addView(confirm);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_KEY, new AccountKitLoginResult(null)));
                finish();
            }
        });
        form.addView(cancel);
        setContentView(form);
    }

    private void confirm() {
        String countryCode = countryCodeEdit.getText().toString().replaceAll("[^0-9]", "");
        String number = phoneEdit.getText().toString().replaceAll("[^0-9]", "");
        if (countryCode.isEmpty()) {
            countryCodeEdit.setError("Country code");
            return;
        }
        if (number.isEmpty()) {
            phoneEdit.setError("Phone number");
            return;
        }
        // No SMS code is sent or checked, unlike Account Kit, which confirms the number with a
        // code. Any non-empty digits are signed in at once.
        AccountKitLoginResult result = new AccountKitLoginResult(
                AccountKit.signIn(new PhoneNumber(countryCode, number)));
        setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY, result));
        finish();
    }
}
