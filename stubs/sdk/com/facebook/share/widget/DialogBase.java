/*
 * Stand-in for the Facebook SDK 4.x share dialogs' common part: show() opens the stand-in
 * screen (com.facebook.FacebookActivity) with the link, and its end reaches the registered
 * callback as success (confirmed) or cancel (Cancel or Back).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

abstract class DialogBase {
    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;
    private final String action;

    DialogBase(Activity activity, Fragment fragment, int requestCode, String action) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.action = action;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any result other than RESULT_OK counts as a cancel here. The SDK also reports
                // failures through onError, and its success result carries the post id.
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Context context = fragment != null ? fragment.getActivity() : activity;
        StringBuilder text = new StringBuilder();
        if (content.getContentTitle() != null) {
            text.append(content.getContentTitle()).append('\n');
        }
        if (content.getContentDescription() != null) {
            text.append(content.getContentDescription()).append('\n');
        }
        text.append(content.getContentUrl());
        Intent intent = FacebookActivity.shareIntent(context, action, text.toString());
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
