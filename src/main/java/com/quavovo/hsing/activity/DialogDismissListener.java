/*
 * Click handler that dismisses the given ChorusTabDialogFragment. That fragment uses it as the
 * toolbar's back action.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final ChorusTabDialogFragment dialog;

    DialogDismissListener(ChorusTabDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
