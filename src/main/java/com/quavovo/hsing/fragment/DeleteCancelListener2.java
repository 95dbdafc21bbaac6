/*
 * Negative-button handler for UserWorksFragment's delete confirmation; it only cancels the dialog
 * it is given.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class DeleteCancelListener2 implements DialogHelper.DialogClickListener {
    private final UserWorksFragment fragment;

    DeleteCancelListener2(UserWorksFragment worksFragment) {
        super();
        fragment = worksFragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
