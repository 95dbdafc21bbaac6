/*
 * Dialog handler that leaves registration for the guide screen, opening GuideActivity through the
 * safe-start helper and then finishing the registration activity.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.views.ConfirmDialog2;

class RegisterGuideRedirectListener implements DialogHelper.DialogClickListener {
    final RegisterActivity2 activity;

    RegisterGuideRedirectListener(RegisterActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        Intent intent = new Intent(this.activity, GuideActivity.class);
        ActivityNavigator.startActivitySafely(this.activity, intent);
        // Finishing after the start takes registration off the back stack.
        this.activity.finish();
    }
}
