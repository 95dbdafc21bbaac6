/*
 * Negative-button handler for the session delete confirmation; it only cancels the dialog and does
 * nothing with the fragment it holds.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class DeleteCancelListener implements DialogHelper.DialogClickListener {
    final SessionListFragment fragment;

    DeleteCancelListener(SessionListFragment sessionListFragment) {
        this.fragment = sessionListFragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
