/*
 * Dialog button handler for the comment session activity: whichever button index arrives, it only
 * cancels the dialog it was clicked in.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class CancelCommentDialogListener implements DialogClickListener {
   final SessionCommentActivity activity;

   CancelCommentDialogListener(SessionCommentActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(ConfirmDialog2 dialog, int which) {
      dialog.cancel();
   }
}
