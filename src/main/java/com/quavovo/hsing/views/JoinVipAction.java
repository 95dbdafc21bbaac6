/*
 * Positive-button handler that opens BaseWebViewActivity on the VIP membership URL from ApiUrls,
 * passed under the base_webview_url extra. It then cancels the dialog; the activity starts from
 * the captured context without a new-task flag.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.Intent;

import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ApiUrls;

final class JoinVipAction implements DialogHelper.DialogClickListener
{
    final Context context;

    JoinVipAction(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int button)
    {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", ApiUrls.joinVipUrl);
        context.startActivity(intent);
        dialog.cancel();
    }
}
