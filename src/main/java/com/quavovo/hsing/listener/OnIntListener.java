/*
 * Callback interface that delivers a single int value to its implementer.
 */
package com.quavovo.hsing.listener;

public interface OnIntListener {
    void onInt(int value);
}
