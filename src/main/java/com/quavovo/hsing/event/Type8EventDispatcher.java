package com.quavovo.hsing.event;

/**
 * Receives native callback type 8. Like ListEventDispatcher, it only logs the command.
 */
public class Type8EventDispatcher extends ListEventDispatcher {
    private static final Type8EventDispatcher instance = new Type8EventDispatcher();

    public static Type8EventDispatcher getInstance() {
        return instance;
    }
}
