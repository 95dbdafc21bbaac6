/*
 * Negative-button handler for GiftDialog's low-balance prompt; it only cancels the prompt that was
 * tapped.
 */
package com.quavovo.hsing.ui.gift;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelClickListener implements DialogHelper.DialogClickListener {
    @Override
    public void onClick(ConfirmDialog2 dialog, int button) {
        dialog.cancel();
    }

    private final GiftDialog owner;

    CancelClickListener(GiftDialog owner) {
        this.owner = owner;
    }
}
