/*
 * Adapts an AccountKit login result to the launcher's result listener and tags every delivery with
 * the request key given at construction. A success casts the result to Account and forwards its
 * phone number and country code. A failure forwards the error type's message.
 */
package com.quavovo.hsing.utils;

import android.util.Log;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.PhoneNumber;

final class AccountKitLoginCallback implements AccountKitCallback {
	final AccountKitLauncher.AccountKitResultListener listener;
    final String requestKey;

    AccountKitLoginCallback(final AccountKitLauncher.AccountKitResultListener listener, final String requestKey) {
        this.listener = listener;
        this.requestKey = requestKey;
    }

    @Override
    public void onSuccess(final Object loginResult) {
        // A result that is not an Account throws ClassCastException here.
        deliverPhoneNumber((Account) loginResult);
    }

    public void deliverPhoneNumber(final Account account) {
        final PhoneNumber phoneNumber = account.getPhoneNumber();
        // The number reaches the listener through onError with a null error message.
        listener.onError(requestKey, null,
        		phoneNumber.getPhoneNumber(),
        		phoneNumber.getCountryCode());

    }

    @Override
    public void onError(final AccountKitError error) {
    	// Errors are logged and passed to the listener with no phone number.
    	Log.w("debugg", error.toString());
    	listener.onError(requestKey, error.getErrorType().getMessage(), null, null);
    }
}
