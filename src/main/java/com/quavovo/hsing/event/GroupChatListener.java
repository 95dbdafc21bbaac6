package com.quavovo.hsing.event;

import com.quavovo.hsing.model.IMMessage;

/**
 * Callbacks for a status code and for an incoming IMMessage.
 */
public interface GroupChatListener {
    public abstract void onStatus(int status);
    public abstract void onMessage(IMMessage message);
}
