package com.quavovo.hsing.event;

import com.quavovo.hsing.model.IMMessage;

/**
 * Receives link status codes, plus incoming and outgoing IMMessage objects, from
 * IMEventDispatcher.
 */
public interface IMMessageListener {
    public abstract void onStatus(int status);
    public abstract void onMessage(IMMessage message);
}
