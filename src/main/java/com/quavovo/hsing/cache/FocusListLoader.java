/*
 * Builds lists of followed users, fans or friends from uids already held by FriendManager, without
 * a network request of its own. The constructor picks the event pair and the uid list for the
 * type. run() checks connectivity, posts the full FocusUser list on the first page, then posts the
 * user infos for the requested range. Pages are cumulative: each page covers every id from the
 * start up to that page's end.
 */
package com.quavovo.hsing.cache;

import android.util.SparseArray;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads focus (1), fans (2) or friends (3) uids from FriendManager. It posts a list of FocusUser
 * entries and the matching user infos. Other types leave both events unset.
 */
public class FocusListLoader implements Runnable {
    private List<Integer> userIds = null;
    private int page;
    private int listType;
    private Event listEvent;
    private Event countEvent;

    public FocusListLoader(int page, int type) {
        this.page = page;
        listType = type;
        switch (listType) {
            case 1:
                listEvent = new Event(301);
                countEvent = new Event(302);
                userIds = FriendManager.getInstance().getFocusUids();
                break;
            case 2:
                listEvent = new Event(303);
                countEvent = new Event(304);
                userIds = FriendManager.getInstance().getFansUids();
                break;
            case 3:
                listEvent = new Event(307);
                countEvent = new Event(308);
                userIds = FriendManager.getInstance().getFriendUids();
                break;
        }
    }

    @Override
    public void run() {
        // When offline, only the list event is posted, with netInvalid set, and the count event is
        // not sent.
        if (!NetworkUtils.isNetworkConnected()) {
            listEvent.cacheHit = false;
            listEvent.netInvalid = true;
            EventDispatcher.getInstance().post(listEvent);
        } else {
            List<Integer> currentIds = null;
            // -100 requests the whole list, otherwise pages of 20
            if (page == -100) {
                currentIds = userIds;
            } else {
                // Example with 50 ids: page 1 gives end 40, so ids 0 to 39. Page 2 gives end 60,
                // which is over 50, so all 50 ids. Page 3 gives start 60, which is over 50, so it
                // returns without posting anything.
                int start = page * 20;
                int end = start + 20;
                if (start > userIds.size()) {
                    return;
                }
                if (end > userIds.size()) {
                    currentIds = userIds;
                } else {
                    currentIds = userIds.subList(0, end);
                }
            }

            int uids = userIds.size();
            // An empty uid list posts success with no response and skips the count event.
            if (uids == 0) {
                listEvent.cacheHit = false;
                listEvent.success = true;
                EventDispatcher.getInstance().post(listEvent);
            } else {
                // The FocusUser list always covers every uid, not just the page range. It is sent
                // only for page 0 or for the whole-list request.
                if (page == 0 || page == -100) {
                    ArrayList<FocusUser> temps = new ArrayList();
                    for (int i = 0; i < uids; ++i) {
                        int id = userIds.get(i);
                        FocusUser addUser = new FocusUser();
                        addUser.mUid = id;
                        // For the whole-list request, the focus flags are not touched.
                        if (page != -100) {
                            // Friends are marked as mutual follows, and in the focus list every
                            // entry is also marked as followed.
                            if (FriendManager.getInstance().isFriend(addUser.mUid)) {
                                addUser.isFocus = true;
                                addUser.isEachFocus = true;
                            }
                            if (listType == 1) {
                                addUser.isFocus = true;
                            }
                        }
                        temps.add(addUser);
                    }
                    listEvent.response = temps;
                    listEvent.cacheHit = true;
                    EventDispatcher.getInstance().post(listEvent);
                }

                SparseArray<UserInfo> infos = UserInfoManager.getInstance().getUserInfos(currentIds);
                countEvent.cacheHit = true;
                countEvent.response = infos;
                // The page number travels in tag so listeners can tell which range the infos
                // cover.
                countEvent.tag = page;
                EventDispatcher.getInstance().post(countEvent);
            }
        }
    }
}
