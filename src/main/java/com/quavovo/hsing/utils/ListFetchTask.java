/*
 * Runnable for refreshListAsync that, on a background executor, calls the matching FriendManager
 * fetch method for listType 1 to 4 (followed, fans, friends, blocked); it ignores other values.
 */
package com.quavovo.hsing.utils;

class ListFetchTask implements Runnable {
    final FriendManager owner;
    final int listType;

    ListFetchTask(FriendManager owner, int listType) {
        this.owner = owner;
        this.listType = listType;
    }

    @Override
    public void run() {
        switch (listType) {
            case 1://关注列表
                owner.fetchFocusList();
                break;
            case 2://粉丝列表
                owner.fetchFanList();
                break;
            case 3://朋友列表
                owner.fetchFriendList();
                break;
            case 4://黑名单列表
                owner.fetchBlackList();
                break;
            default:
                break;
        }
    }
}
