/*
 * Click handler for a confirm dialog button that only cancels the dialog it was fired from, and
 * holds the gift dialog it was built for.
 */
package com.quavovo.hsing.ui.gift;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class GiftCancelListener implements DialogHelper.DialogClickListener {

  final GiftDialog giftDialog;

  GiftCancelListener(GiftDialog giftDialog) {
    this.giftDialog = giftDialog;
  }

  @Override
  public void onClick(ConfirmDialog2 dialog, int which) {
    dialog.cancel();
  }
}
