/*
 * Sends the back key to the activity's onBackPressed on key down only, so one press triggers it
 * once. Other keys and the key-up event return false and get normal handling.
 */
package com.quavovo.hsing.activity;

import android.view.KeyEvent;
import android.view.View;

/** Routes a back key press to the activity's own back handling. */
class BackKeyListener implements View.OnKeyListener {
    final BaseWebViewActivity activity;

    BackKeyListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            activity.onBackPressed();
            handled = true;
        }
        return handled;
    }
}
