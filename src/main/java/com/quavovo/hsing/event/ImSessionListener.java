package com.quavovo.hsing.event;

/**
 * Callbacks for a session's integer code, its text and its error JSON.
 */
public interface ImSessionListener {
    void onCode(int code);
    void onText(String word);
    void onError(String json);
}
