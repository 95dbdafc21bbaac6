/*
 * Handles a pick in FindFBFragment's action menu. The menu is closed first, then row 0 opens a
 * private chat with the selected contact and row 1 passes that contact's uid to
 * FriendManager.unfocusAsync.
 */
package com.quavovo.hsing.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.utils.FriendManager;

class FindFBItemClickListener implements AdapterView.OnItemClickListener {
    final FindFBFragment fragment;

    FindFBItemClickListener(FindFBFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.dismissActionMenu();
        // position is the menu row, while the contact comes from fragment.clickedPosition. Any row
        // other than 0 or 1 does nothing, and 3204 and the contact index are handed to
        // unfocusAsync as given.
        switch (position) {
            case 0:
                fragment.openPrivateChat(fragment.contacts.get(fragment.clickedPosition).userInfo);
                break;
            case 1:
                ContactsUser user = fragment.contacts.get(fragment.clickedPosition);
                FriendManager.getInstance().unfocusAsync(user.uid, 3204, fragment.clickedPosition);
                break;
        }
    }
}
