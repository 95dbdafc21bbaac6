/*
 * Tells a PostTask's callback on the main thread that the post failed, passing either the HTTP
 * status or -1 and a null result.
 */
package com.quavovo.hsing.utils.http;

class PostFailureRunnable implements Runnable {

    final PostTask task;

    final int status;

    PostFailureRunnable(PostTask task, int status) {
        this.task = task;
        this.status = status;
    }

    @Override
    public void run() {
        if (this.task.callback != null) {
            this.task.callback.onResult(status, null, this.task.resultCode, this.task.tag);
        }
    }
}
