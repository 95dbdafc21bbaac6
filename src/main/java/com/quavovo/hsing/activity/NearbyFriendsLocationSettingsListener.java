/*
 * Opens the system location source settings screen from NearbyFriendsActivity, using the standard
 * android.settings.LOCATION_SOURCE_SETTINGS intent action.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.view.View;

class NearbyFriendsLocationSettingsListener implements View.OnClickListener {
    final NearbyFriendsActivity activity;

    NearbyFriendsLocationSettingsListener(NearbyFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
