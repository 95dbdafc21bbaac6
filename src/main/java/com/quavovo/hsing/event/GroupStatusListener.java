/*
 * GroupChatEventDispatcher calls it with the sub_type of method 1 messages.
 */
package com.quavovo.hsing.event;

public interface GroupStatusListener {
    public abstract void onStatus(int status);
}
