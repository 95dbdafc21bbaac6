/*
 * Positive-button handler for the not-enough-coins dialog. It opens the wallet screen with the
 * context captured at construction, then cancels the dialog.
 */
package com.quavovo.hsing.views;

import android.content.Context;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ActivityNavigator;

final class GoToPayAction implements DialogHelper.DialogClickListener
{

    final Context context;

    GoToPayAction(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int button)
    {
        ActivityNavigator.openWallet(context);
        dialog.cancel();
    }
}
