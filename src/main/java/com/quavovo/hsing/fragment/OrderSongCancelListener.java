/*
 * Negative-button handler for OrderSongFragment's delete confirmation; it only cancels the dialog
 * passed in and leaves the song untouched.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class OrderSongCancelListener implements DialogHelper.DialogClickListener {
    final OrderSongFragment fragment;

    OrderSongCancelListener(OrderSongFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }
}
