/*
 * Single no-argument callback, onAction, for reacting to an action.
 */
package com.quavovo.hsing.listener;

public interface OnActionListener {
    void onAction();
}
