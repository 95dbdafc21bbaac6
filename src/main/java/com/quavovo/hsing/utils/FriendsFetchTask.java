/*
 * Runnable that lets the Facebook friend request for a token run on an executor.
 */
package com.quavovo.hsing.utils;

final class FriendsFetchTask implements Runnable {
    final String token;

    FriendsFetchTask(String token){
        this.token = token;
    }

    @Override
    public void run() {
        FriendsUtils.requestFacebookFriends(token);
    }
}
