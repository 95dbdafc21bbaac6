package com.quavovo.hsing.utils;

/**
 * Runnable that calls the owning manager's sendUnfocus with the stored uid, event id and payload,
 * off the caller's thread.
 */
class UnfocusTask implements Runnable {
    final FriendManager owner;
    final int singerUid;
    final int eventId;
    final int arg1;

    UnfocusTask(FriendManager owner, int singerUid, int eventId, int arg1) {
        this.owner = owner;
        this.singerUid = singerUid;
        this.eventId = eventId;
        this.arg1 = arg1;
    }

    @Override
    public void run() {
        owner.sendUnfocus(singerUid, eventId, arg1);
    }
}
