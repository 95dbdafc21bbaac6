/*
 * Callback with no parameters; implementers react in onSimple.
 */
package com.quavovo.hsing.listener;

public interface OnSimpleListener {
    void onSimple();
}
