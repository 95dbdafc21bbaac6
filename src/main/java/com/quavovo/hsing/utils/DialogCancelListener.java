/*
 * Click listener that cancels the clicked dialog, whatever button index it receives.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

final class DialogCancelListener implements DialogHelper.DialogClickListener {
    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.cancel();
    }}
