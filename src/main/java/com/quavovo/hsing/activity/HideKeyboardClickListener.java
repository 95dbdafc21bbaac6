/*
 * On click, opens the portrait chooser from UserPortraitManager for SetBriefInfoActivity2; no
 * field or keyboard state is changed here.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.view.View;

import com.quavovo.hsing.utils.UserPortraitManager;

class HideKeyboardClickListener implements View.OnClickListener {
    final SetBriefInfoActivity2 activity;

    HideKeyboardClickListener(SetBriefInfoActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UserPortraitManager.showPortraitChooser((Activity) activity);
    }
}
