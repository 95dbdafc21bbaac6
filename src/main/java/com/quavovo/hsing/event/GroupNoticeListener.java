/*
 * Receives a notice type with its JSON text; GroupChatEventDispatcher passes the reason.
 */
package com.quavovo.hsing.event;

public interface GroupNoticeListener {
    public abstract void onNotice(int type,String json);
}
