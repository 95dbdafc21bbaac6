/*
 * Stand-in for the Facebook SDK 4.x: the signed-in Facebook identity. Its token is "fb-<id>:<name>",
 * from which the stand-in server, as Facebook would, tells whose it is.
 * Changing the current token notifies the started AccessTokenTrackers on the main thread.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final String userName;

    /** The stand-in's own: the identity given on its sign-in screen. */
    public AccessToken(String userId, String userName) {
        this.token = "fb-" + userId + ":" + userName;
        this.userId = userId;
        this.userName = userName;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
        }
        AccessTokenTracker.notifyChanged(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
