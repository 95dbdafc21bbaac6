/*
 * Positive-button handler for the low-balance prompt: it closes the prompt, then opens the wallet
 * screen with the owning GiftDialog's activity.
 */
package com.quavovo.hsing.ui.gift;

import android.content.Context;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.views.ConfirmDialog2;

class GoToPayClickListener implements DialogHelper.DialogClickListener {
    @Override
    public void onClick(ConfirmDialog2 dialog, int button) {
        dialog.cancel();
        ActivityNavigator.openWallet((Context) owner.activity);
    }

    private final GiftDialog owner;

    GoToPayClickListener(GiftDialog owner) {
        this.owner = owner;
    }
}
