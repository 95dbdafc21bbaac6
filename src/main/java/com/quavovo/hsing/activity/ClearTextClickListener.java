/*
 * Empties the nickname field of SetBriefInfoActivity2 and puts focus back on it, so the user can
 * type a new name at once.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
    final SetBriefInfoActivity2 activity;

    ClearTextClickListener(SetBriefInfoActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.nickEdit.setText("");
        activity.nickEdit.requestFocus();
    }
}
