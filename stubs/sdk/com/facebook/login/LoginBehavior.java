/*
 * Stand-in for the Facebook SDK 4.x: which login screen is tried first.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
