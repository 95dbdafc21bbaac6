/*
 * Forwards WebView navigation and page start and finish events to the hosting activity, which
 * decides itself how each link is handled.
 */
package com.quavovo.hsing.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BaseWebViewClient extends WebViewClient {

    final BaseWebViewActivity activity;

    BaseWebViewClient(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true for every URL stops the WebView from navigating on its own, so an empty
        // URL is simply dropped.
        if (!TextUtils.isEmpty(url)) {
            activity.handleUrl(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.onPageStart(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.onPageLoaded(url);
        // Hides the loading view once each page finishes.
        activity.loadingView.hide();
    }
}
