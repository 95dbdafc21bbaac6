/*
 * Callback reporting whether the link is connected, plus a finalChance flag.
 */
package com.quavovo.hsing.event;

public interface ConnectionListener {
    public abstract void onStateChanged(boolean connected, boolean finalChance);
}
