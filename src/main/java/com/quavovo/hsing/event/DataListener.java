/*
 * Callbacks delivering typed text content, or a binary body with an extra string.
 */
package com.quavovo.hsing.event;

public interface DataListener {
    public abstract void onData(int dataType, String content);
    //获取其他
    public abstract void onBinaryData(int dataType,String extString, byte[] body);
}
