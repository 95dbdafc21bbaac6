/*
 * Positive-button handler for the session delete confirmation: it cancels the dialog, then passes
 * the chosen session and the fragment's sessionType to the fragment's notifier through
 * postSessionItem.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.views.ConfirmDialog2;

class DeleteConfirmListener implements DialogHelper.DialogClickListener {
    final SessionListFragment fragment;
    final SessionItem session;

    DeleteConfirmListener(SessionListFragment sessionListFragment, SessionItem sessionItem) {
        this.fragment = sessionListFragment;
        this.session = sessionItem;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
        this.fragment.sessionManager.postSessionItem(this.fragment.sessionType, this.session);
    }
}
