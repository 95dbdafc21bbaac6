package com.quavovo.hsing.ui.gift;

import android.content.Intent;

import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.ConfirmDialog2;

class GiftRuleListener implements DialogHelper.DialogClickListener {

  final GiftDialog giftDialog;

  GiftRuleListener(GiftDialog giftDialog) {
    this.giftDialog = giftDialog;
  }

  @Override
  public void onClick(ConfirmDialog2 dialog, int which) {
    // Cancels the confirm dialog first, then opens ApiUrls.joinVipUrl in BaseWebViewActivity,
    // passed under the "base_webview_url" extra, using the gift dialog's activity.
    dialog.cancel();
    Intent webintent = new Intent(giftDialog.activity, BaseWebViewActivity.class);
    webintent.putExtra("base_webview_url", ApiUrls.joinVipUrl);
    giftDialog.activity.startActivity(webintent);
  }
}
