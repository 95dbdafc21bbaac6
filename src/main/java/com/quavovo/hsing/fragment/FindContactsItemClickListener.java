/*
 * Handles a pick in FindContactsFragment's contact action popup. The popup is closed first, then
 * row 0 opens a private chat with the selected contact and row 1 passes that contact's uid to
 * FriendManager.unfocusAsync.
 */
package com.quavovo.hsing.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.utils.FriendManager;

class FindContactsItemClickListener implements AdapterView.OnItemClickListener {
    final FindContactsFragment fragment;

    FindContactsItemClickListener(FindContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.dismissPopupDialog();
        // position is the popup row, while the contact comes from fragment.position. Any row other
        // than 0 or 1 does nothing, and 3205 and the contact index are handed to unfocusAsync as
        // given.
        switch (position) {
            case 0:
                fragment.openPrivateChat(fragment.contacts.get(fragment.position).userInfo);
                break;
            case 1:
                ContactsUser user = fragment.contacts.get(fragment.position);
                FriendManager.getInstance().unfocusAsync(user.uid, 3205, fragment.position);
                break;
        }
    }
}
