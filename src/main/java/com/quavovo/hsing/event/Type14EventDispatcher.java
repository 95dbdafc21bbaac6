package com.quavovo.hsing.event;

/**
 * Receives native callback type 14. Like ListEventDispatcher, it only logs the command.
 */
public class Type14EventDispatcher extends ListEventDispatcher {
    private static final Type14EventDispatcher instance = new Type14EventDispatcher();

    public static Type14EventDispatcher getInstance() {
        return instance;
    }
}
