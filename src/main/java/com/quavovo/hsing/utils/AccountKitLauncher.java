/*
 * Starts Facebook Account Kit phone login and reads its result. launch opens AccountKitActivity
 * for a token response with request code 99. It limits SMS countries to the country_default array
 * and presets the default country code. The host activity must pass its onActivityResult arguments
 * to handleResult. That method reports Account Kit errors to the listener, and when an access
 * token arrives it hands the listener and token to AccountKitLoginCallback through
 * AccountKit.getCurrentAccount.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.km.kmusic.R;

public class AccountKitLauncher {
    public static interface AccountKitResultListener {
        void onError(String token, String errorMessage, String phoneNum, String countryCode);
    }

    public static void launch(Activity context) {
        final Intent intent = new Intent(context, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        String[] countries = context.getResources().getStringArray(R.array.country_default);
        configurationBuilder.setSMSWhitelist(countries);
        configurationBuilder.setDefaultCountryCode(context.getString(R.string.default_account_kit_code));
        configurationBuilder.setTitleType(AccountKitActivity.TitleType.APP_NAME);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        // Request code 99 is the value handleResult checks, so the two must stay equal.
        context.startActivityForResult(intent, 99);
    }

    public static void handleResult(int requestCode, int resultCode, Intent data, AccountKitResultListener listener) {
        if (requestCode == 99) {
            // Built in every branch, but passed on only in the error branch.
            String toastMessage = null;
            if (data != null) {
                AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
                if (loginResult.getError() != null) {
                    AccountKitError error = loginResult.getError();
                    toastMessage = error.getErrorType().getMessage();
                    // Only the error message is given; token, phone number and country code are
                    // null.
                    listener.onError(null, toastMessage, null, null);
                } else if (!loginResult.wasCancelled()) {
                    if (loginResult.getAccessToken() != null) {
                        toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                        String token = loginResult.getAccessToken().getToken();

                        AccountKit.getCurrentAccount(new AccountKitLoginCallback(listener, token));
                    } else {
                        // Without an access token, only this text is built and the listener is not
                        // called.
                        toastMessage = String.format("Success:%s...", loginResult.getAuthorizationCode().substring(0,10));
                    }
                }

            }

        }
    }
}
