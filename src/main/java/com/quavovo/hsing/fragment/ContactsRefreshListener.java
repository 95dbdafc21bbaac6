/*
 * Retry handler for the contacts screen: it stores a preference allowing contacts use, hides the
 * empty-state view and the action button, and then asks FindContactsFragment to load contacts.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

import com.quavovo.hsing.utils.AppPrefs;

class ContactsRefreshListener implements View.OnClickListener {
    final FindContactsFragment fragment;

    ContactsRefreshListener(FindContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppPrefs.getInstance().setAllowUseContacts(true);
        fragment.noDataView.hide();
        fragment.actionButton.setVisibility(View.GONE);
        fragment.loadContacts();
    }
}
