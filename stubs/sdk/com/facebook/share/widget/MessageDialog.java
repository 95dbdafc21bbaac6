/*
 * Stand-in for the Facebook SDK 4.x Messenger dialog (send a link); see DialogBase. The stand-in
 * screen is always there, so a link can always be shown.
 */
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareLinkContent;

public final class MessageDialog extends DialogBase {
    public MessageDialog(Fragment fragment) {
        super(null, fragment, CallbackManagerImpl.MESSAGE_REQUEST_CODE, "Send");
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public static void show(Fragment fragment, ShareLinkContent content) {
        new MessageDialog(fragment).show(content);
    }
}
