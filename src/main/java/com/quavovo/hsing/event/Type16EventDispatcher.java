package com.quavovo.hsing.event;

/**
 * Receives native callback type 16. Like ListEventDispatcher, it only logs the command.
 */
public class Type16EventDispatcher extends ListEventDispatcher {
    private static final Type16EventDispatcher instance = new Type16EventDispatcher();

    public static Type16EventDispatcher getInstance() {
        return instance;
    }
}
