package com.quavovo.hsing.event;

import com.quavovo.hsing.utils.CompositeKey;

/**
 * IM link state callback: a new key when the link is up, null on logout.
 */
public interface LinkStateListener {
    public abstract void onLinkState(CompositeKey key);
}
