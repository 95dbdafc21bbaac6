/*
 * Cancel-button handler for the not-enough-tickets dialog; it only cancels the dialog.
 */
package com.quavovo.hsing.views;

import com.quavovo.hsing.dialog.DialogHelper;

final class CancelTicketAction implements DialogHelper.DialogClickListener
{
    @Override
    public void onClick(ConfirmDialog2 dialog, int button)
    {
        dialog.cancel();
    }
}
