/*
 * Retries loading gifts: shows the loading dialog, hides the no-data view and requests the list
 * again; GiftsResponseCallback dismisses that same loading dialog.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class RefreshGiftsClickListener implements View.OnClickListener {
    final UserGiftsActivity activity;

    RefreshGiftsClickListener(UserGiftsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadingDialog.show();
        activity.noDataView.hide();
        activity.requestGifts();
    }
}
