/*
 * Runs the callback stored by PhotoPicker2.pickImage whenever the picker dialog is dismissed while
 * pendingPick is set.
 */
package com.quavovo.hsing.utils;

import android.content.DialogInterface;

final class PickerDismissListener implements DialogInterface.OnDismissListener{
    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (PhotoPicker2.callback != null && PhotoPicker2.pendingPick) {
            PhotoPicker2.callback.onAction();
        }
    }
}
