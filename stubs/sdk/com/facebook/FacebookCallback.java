/*
 * Stand-in for the Facebook SDK 4.x: how a finished login or share is reported.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
