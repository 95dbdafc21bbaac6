/*
 * Callbacks from KMicEventDispatcher for item updates, moves and additions, mode switches, removed
 * users, item reports, and the queue being ready, paused, resumed or stopped.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.KMicItem;

public interface KMicListener {
    public abstract void onItemUpdated(int itemId, int status);

    public abstract void onItemMoved(int itemId, int time, int start);

    public abstract void onItemAdded(KMicItem item, int order);

    public abstract void onModeChanged(int mode);

    public abstract void onUserRemoved(int uid);

    public abstract void onItemReport(int itemId);

    public abstract void onQueueListReady();

    public abstract void onQueuePause();

    public abstract void onQueueResume();

    public abstract void onQueueStop();

}
