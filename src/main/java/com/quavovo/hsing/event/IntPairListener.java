package com.quavovo.hsing.event;

/**
 * Callback delivering a type value together with a friend id.
 */
public interface IntPairListener {
    void onPair(int type, int friendId);
}
