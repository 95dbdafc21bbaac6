/*
 * Calls the page's JavaScript post function through loadUrl. The message is placed unescaped
 * inside single quotes, so it must not contain a single quote.
 */
package com.quavovo.hsing.activity;

class JsPostRunnable implements Runnable {
    final BaseWebViewActivity.JsBridge owner;
    final String message;

    JsPostRunnable(BaseWebViewActivity.JsBridge owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.activity.webView.loadUrl("javascript:post('" + message + "')");
    }
}
