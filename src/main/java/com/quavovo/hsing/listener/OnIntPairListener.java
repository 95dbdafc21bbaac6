/*
 * Callback that takes two ints, p and q, through onIntPair.
 */
package com.quavovo.hsing.listener;

public interface OnIntPairListener {
    void onIntPair(int p, int q);
}
