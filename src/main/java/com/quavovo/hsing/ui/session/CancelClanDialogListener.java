/*
 * Dialog button handler for the clan session activity: whichever button index arrives, it only
 * cancels the dialog it was clicked in.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelClanDialogListener implements DialogClickListener {
   final SessionClanActivity activity;

   CancelClanDialogListener(SessionClanActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(ConfirmDialog2 dialog, int which) {
      dialog.cancel();
   }
}
