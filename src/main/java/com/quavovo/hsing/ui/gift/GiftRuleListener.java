package com.quavovo.hsing.ui.gift;

import android.content.Intent;

import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.ConfirmDialog2;

class GiftRuleListener implements DialogHelper.DialogClickListener {

  final GiftDialog giftDialog;

  GiftRuleListener(GiftDialog giftDialog) {
    this.giftDialog = giftDialog;
  }

  @Override
  public void onButtonClick(ConfirmDialog2 dialog, int which) {
    // Cancels the confirm dialog first, then opens UrlConfig.joinVipUrl in BaseWebViewActivity,
    // passed under the "base_webview_url" extra, using the gift dialog's context.
    dialog.cancel();
    Intent webintent = new Intent(giftDialog.context, BaseWebViewActivity.class);
    webintent.putExtra("base_webview_url", UrlConfig.joinVipUrl);
    giftDialog.context.startActivity(webintent);
  }
}
