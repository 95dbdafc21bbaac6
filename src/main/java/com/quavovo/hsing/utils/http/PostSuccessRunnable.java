/*
 * Delivers a PostTask's response body to its callback on the main thread. It is created only after
 * a 200 response, so it always reports HTTP_OK.
 */
package com.quavovo.hsing.utils.http;

import java.net.HttpURLConnection;

class PostSuccessRunnable implements Runnable {

    final PostTask task;

    final String body;

    PostSuccessRunnable(PostTask task, String body) {
        this.task = task;
        this.body = body;
    }

    @Override
    public void run() {
        if (this.task.callback != null) {
            this.task.callback.onResult(HttpURLConnection.HTTP_OK, this.body, this.task.resultCode, this.task.tag);
        }
    }
}
