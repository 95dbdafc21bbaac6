/*
 * Broadcast receiver that reloads the chorus partner list when updateAction arrives.
 */
package com.quavovo.hsing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DataUpdateReceiver extends BroadcastReceiver {
    final PersonWithChorusActivity activity;

    DataUpdateReceiver(PersonWithChorusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and no request is made until the activity has created its
        // adapter.
        if (PersonWithChorusActivity.updateAction.equals(intent.getAction()) && this.activity.adapter != null) {
            this.activity.requestChorusPartners();
        }
    }
}
