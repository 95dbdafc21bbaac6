/*
 * Callback that receives one int, named what, through onIntEvent.
 */
package com.quavovo.hsing.listener;

public interface OnIntEventListener {
    void onIntEvent(int what);
}
