/*
 * Stand-in for Facebook Account Kit (phone sign-in; the service no longer exists). The phone
 * check is the stand-in screen com.facebook.accountkit.ui.AccountKitActivity: the number given
 * there is signed in, with the access token "ak-+<country code>-<number>" (the app's own
 * "+cc-number" form behind "ak-"), which the stand-in server accepts for that number.
 */
package com.facebook.accountkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AccountKit {
    private static PhoneNumber currentPhoneNumber;

    private AccountKit() {
    }

    /** Nothing to set up: the stand-in keeps no application id. */
    public static void initialize(Context applicationContext) {
    }

    /** The stand-in's own: ends the phone check of the stand-in screen for this number. */
    public static synchronized AccessToken signIn(PhoneNumber phoneNumber) {
        currentPhoneNumber = phoneNumber;
        return new AccessToken(phoneNumber.getCountryCode() + phoneNumber.getPhoneNumber(),
                "ak-+" + phoneNumber.getCountryCode() + "-" + phoneNumber.getPhoneNumber());
    }

    /** Answers on the main thread with the signed-in account, or LOGIN_INVALIDATED. */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final PhoneNumber phoneNumber;
        synchronized (AccountKit.class) {
            phoneNumber = currentPhoneNumber;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber == null) {
                    callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
                } else {
                    callback.onSuccess(new Account(phoneNumber));
                }
            }
        });
    }
}
