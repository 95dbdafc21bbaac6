/*
 * Stand-in for the Facebook SDK 4.x share dialog (post a link); see DialogBase.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;

public final class ShareDialog extends DialogBase {
    public ShareDialog(Activity activity) {
        super(activity, null, CallbackManagerImpl.SHARE_REQUEST_CODE, "Post");
    }
}
