/*
 * Receives the raw content string of method 4, type 202 IM messages.
 */
package com.quavovo.hsing.event;

public interface RawContentListener {
    public abstract void onContent(String content);
}
