/*
 * Negative-button handler that does nothing but cancel the dialog it was clicked in.
 */
package com.quavovo.hsing.views;

import com.quavovo.hsing.dialog.DialogHelper;

final class CancelAction implements DialogHelper.DialogClickListener
{

    @Override
    public void onClick(ConfirmDialog2 dialog, int button)
    {
        dialog.cancel();
    }
}
