/*
 * Confirm handler for deleting a comment: it passes the item at the given position, unadjusted, to
 * the activity's messageManager through postMessageRemove, then cancels the dialog.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.views.ConfirmDialog2;

class DeleteCommentListener implements DialogClickListener {
   final SessionCommentActivity activity;

   final int position;

   DeleteCommentListener(SessionCommentActivity activity, int position) {
      this.activity = activity;
      this.position = position;
   }

   @Override
   public void onClick(ConfirmDialog2 dialog, int which) {
      activity.messageManager.postMessageRemove(activity.messages
            .get(position));
      dialog.cancel();
   }
}
