/*
 * Routes a WebView's chrome events back to the hosting web view activity. File-chooser requests go
 * to the activity's single and multiple file pick methods. Load progress drives the activity's
 * indeterminate progress indicator and its back and next buttons through the shared isLoading
 * flag. The first page title received fills the activity's title field and toolbar. The JavaScript
 * dialog and timeout callbacks keep the default WebChromeClient behaviour.
 */
package com.quavovo.hsing.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quavovo.hsing.utils.ToolbarUtils;

class BaseWebChromeClient extends WebChromeClient {

    final BaseWebViewActivity activity;

    BaseWebChromeClient(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * The platform calls the openFileChooser variants by name. acceptType and capture are ignored,
     * and all of them reach the activity's pickSingleFile.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        activity.pickSingleFile(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        activity.pickSingleFile(uploadMsg);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        activity.pickSingleFile(valueCallback);
    }

    /**
     * Returning true tells the WebView that the result will arrive through callback. The chooser
     * params, such as accepted types, are not used.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        activity.pickMultipleFiles(callback);
        return true;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Skips all UI updates once the activity is finishing.
        if (!activity.isFinishing()) {
            // isLoading makes the indicator show once per load instead of on every progress tick.
            // It is set again at the first update after a load has reached 100.
            if (!activity.isLoading) {
                activity.setSupportProgressBarIndeterminateVisibility(true);
                activity.isLoading = true;
            }
            // Only 100 counts as done. The back and next buttons are refreshed here because the
            // finished load may have changed the history.
            if (newProgress == 100) {
                activity.setSupportProgressBarIndeterminateVisibility(false);
                activity.isLoading = false;
                activity.goBackButton.setEnabled(activity.webView.canGoBack());
                activity.nextButton.setEnabled(activity.webView.canGoForward());
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        return super.onJsTimeout();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Only the first title is taken. Once activity.title is non-empty, titles from later pages
        // are ignored, and a title already set on the activity also keeps priority.
        if (TextUtils.isEmpty(activity.title)) {
            activity.title = title;
            super.onReceivedTitle(view, title);
            ToolbarUtils.setBackTitle(activity.getToolbar(), activity, title, activity.backListener);
        }
    }
}
