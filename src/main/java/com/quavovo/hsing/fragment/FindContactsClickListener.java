/*
 * Click handler that loads contacts in FindContactsFragment, without the preference update or view
 * changes that ContactsRefreshListener performs.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

class FindContactsClickListener implements View.OnClickListener {
    final FindContactsFragment fragment;

    FindContactsClickListener(FindContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadContacts();
    }
}
