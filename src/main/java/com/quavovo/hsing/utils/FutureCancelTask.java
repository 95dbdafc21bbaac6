/*
 * Timeout runnable: if the login task has not finished, it cancels it with false, marks it timed
 * out and dispatches a null login result.
 */
package com.quavovo.hsing.utils;

class FutureCancelTask implements Runnable {
    final SessionUtil.LoginTask future;

    FutureCancelTask(SessionUtil.LoginTask future) {
        this.future = future;
    }

    public void run() {
        if (!this.future.finished) {
            this.future.cancel(false);
            this.future.timedOut = true;
            this.future.dispatchLogin(null);
        }

    }
}
