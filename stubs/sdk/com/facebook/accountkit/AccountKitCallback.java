/*
 * Stand-in for Facebook Account Kit: the answer to an account request.
 */
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
