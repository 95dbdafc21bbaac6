/*
 * Receives user rename, removal and group-move notifications decoded by UserEventDispatcher.
 */
package com.quavovo.hsing.event;

public interface UserEventListener {
    public abstract void onRemoved(int uid);

    public abstract void onRenamed(int uid, String name);

    public abstract void onMoved(int uid, int fromgroup, int togroup);
}
