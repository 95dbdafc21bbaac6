/*
 * Keeps the uid, token and Facebook id, token and name from construction, and passes them
 * unchanged to FriendsUtils.requestBindFacebook when run.
 */
package com.quavovo.hsing.utils;

/**
 * Runs FriendsUtils.requestBindFacebook with the given arguments on an executor thread.
 */
final class BindFacebookTask implements Runnable {
    final int uid;
    final String token;
    final String fbId;
    final String fbToken;
    final String fbName;

    BindFacebookTask(int uid, String token, String fbId, String fbToken, String fbName) {
        this.uid = uid;
        this.token = token;
        this.fbId = fbId;
        this.fbToken = fbToken;
        this.fbName = fbName;
    }

    @Override
    public void run() {
        // Nothing here catches an exception from the request, so it propagates out of run.
        FriendsUtils.requestBindFacebook(uid, token, fbId, fbToken, fbName);
    }
}
