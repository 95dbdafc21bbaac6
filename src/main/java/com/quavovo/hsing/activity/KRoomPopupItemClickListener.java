/*
 * Handles the choice in a two-row popup for the item at index. Row 0 passes index and time to
 * KMicJNI.changeTime, row 1 removes the item with KMicJNI.removeItem, and any other row calls
 * neither.
 */
package com.quavovo.hsing.activity;

import JNI.pack.KMicJNI;

import android.view.View;
import android.widget.AdapterView;

class KRoomPopupItemClickListener implements AdapterView.OnItemClickListener {
    final KRoomActivity activity;
    final int index;
    final int time;

    KRoomPopupItemClickListener(KRoomActivity activity, int index, int time) {
        this.activity = activity;
        this.index = index;
        this.time = time;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(position) {
            case 0:
                KMicJNI.changeTime(this.index, this.time);
                break;
            case 1:
                KMicJNI.removeItem(this.index);
        }

        // Whatever row is picked, pending messages of code 107 on handler2 are dropped and the
        // give-up dialog, if present, is closed.
        this.activity.handler2.removeMessages(107);
        if (this.activity.giveUpDialog != null) {
            this.activity.giveUpDialog.dismiss();
        }

    }
}
