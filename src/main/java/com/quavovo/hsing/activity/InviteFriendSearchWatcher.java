/*
 * Filters the invite friend list by nickname as the search text changes; only afterTextChanged
 * does any work. tempList keeps a backup of the full list, taken whenever it is empty at the time
 * of a change. A non-empty keyword replaces friendList's contents with the matches and refreshes
 * the adapter. Empty text restores friendList from the backup and empties tempList, so the next
 * search takes a fresh backup.
 */
package com.quavovo.hsing.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;

import java.util.ArrayList;
import java.util.Iterator;

class InviteFriendSearchWatcher implements TextWatcher {
    final InviteFriendChorusActivity activity;

    InviteFriendSearchWatcher(InviteFriendChorusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Nothing happens when there are no friends and no backup.
        if (this.activity.friendList.size() != 0 || this.activity.tempList.size() != 0) {
            String keyword = editable.toString().trim();
            // The backup is taken only while tempList is empty. During a search it keeps holding
            // the full list, not the already filtered friendList.
            if (this.activity.tempList.size() == 0) {
                this.activity.tempList.addAll(this.activity.friendList);
            }

            if (keyword.length() > 0) {
                // The delete button's visibility follows whether the keyword is empty; this branch
                // and the else branch set opposite states.
                this.activity.deleteButton.setVisibility(0);
                // filter from the full backup list so shortening the keyword finds earlier matches again
                if (this.activity.tempList.size() > 0) {
                    ArrayList matches = new ArrayList();
                    Iterator iterator = this.activity.tempList.iterator();

                    while(true) {
                        while(iterator.hasNext()) {
                            UserItem item = (UserItem)iterator.next();
                            UserInfo userInfo = item.mUserInfo;
                            // Items without user info never match. The test is String.contains, so
                            // it is a case-sensitive substring match on nick.
                            if(userInfo != null && userInfo.nick.contains(editable)) {
                                matches.add(item);
                            }
                        }

                        // With no match, friendList is emptied and the adapter is not given the
                        // keyword.
                        if (matches.size() > 0) {
                            this.activity.adapter.setKeyword(keyword);
                            this.activity.friendList.clear();
                            this.activity.friendList.addAll(matches);
                            this.activity.adapter.notifyDataSetChanged();
                        } else {
                            this.activity.friendList.clear();
                            this.activity.adapter.notifyDataSetChanged();
                        }

                        matches.clear();
                        break;
                    }
                }
            } else {
                // Example: with 30 friends, typing a keyword that 4 nicknames contain shows those
                // 4. Clearing the box puts all 30 back and then empties the backup.
                this.activity.deleteButton.setVisibility(4);
                this.activity.adapter.setKeyword((String)null);
                this.activity.friendList.clear();
                this.activity.friendList.addAll(this.activity.tempList);
                this.activity.adapter.notifyDataSetChanged();
                this.activity.tempList.clear();
            }
        }

    }
}
