/*
 * Stand-in for the Facebook SDK 4.x (sign-in and share services are not rebuilt, and not
 * reachable here). Sign-in opens FacebookActivity, a plain screen that asks for the Facebook id
 * and name; the token it yields is "fb-<id>:<name>", which the stand-in server accepts for that id.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-in keeps no application id or cache. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
