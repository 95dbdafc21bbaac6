/*
 * Callback that delivers two int values, p and q, in one call.
 */
package com.quavovo.hsing.listener;

public interface OnIntPairCountListener {
    void onIntPairCount(int p, int q);
}
