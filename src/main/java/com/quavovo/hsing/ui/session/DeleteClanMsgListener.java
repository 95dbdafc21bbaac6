/*
 * Confirm handler for deleting a clan notice. It removes the item from the activity's list, passes
 * it to saveClanMessage, refreshes the adapter and shows the empty view once the list is empty;
 * the dialog is cancelled in every case.
 */
package com.quavovo.hsing.ui.session;

import android.view.View;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.utils.ClanMessageNotifier;
import com.quavovo.hsing.views.ConfirmDialog2;

class DeleteClanMsgListener implements DialogClickListener {
   final SessionClanActivity activity;

   final int position;

   DeleteClanMsgListener(SessionClanActivity activity, int position) {
      this.activity = activity;
      this.position = position;
   }

   @Override
   public void onClick(ConfirmDialog2 dialog, int which) {
      // The list index is one less than the given position, e.g. position 3 removes index 2.
      ClanMsgItem remove = activity.messages.remove(position - 1);
      if (remove != null) {
         ClanMessageNotifier.getInstance().saveClanMessage(remove);
         activity.adapter.notifyDataSetChanged();
         if (activity.messages.isEmpty()) {
            activity.emptyView.setVisibility(View.VISIBLE);
         }
      }
      dialog.cancel();
   }
}
