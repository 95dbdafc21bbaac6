/*
 * Callback that passes one string of text to its implementer.
 */
package com.quavovo.hsing.listener;

public interface OnStringListener {
    void onString(String text);
}
