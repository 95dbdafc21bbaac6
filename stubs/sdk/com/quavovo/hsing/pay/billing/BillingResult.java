/*
 * Stand-in for the in-app billing helper's result (the Google Play In-app Billing v3 helper util;
 * the app store's billing service is not rebuilt here).
 */
package com.quavovo.hsing.pay.billing;

/** The outcome of a billing operation: a response code (0 = OK) and a message. */
public class BillingResult {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_NOT_OWNED = 8;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
