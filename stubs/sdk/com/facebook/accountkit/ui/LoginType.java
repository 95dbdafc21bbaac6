/*
 * Stand-in for Facebook Account Kit: how the user is checked.
 */
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
