/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served). Sharing to WeChat is not
 * rebuilt: this stand-in reports WeChat as not installed and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** For the app's WeChat entry activity; no WeChat reply ever arrives here. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
