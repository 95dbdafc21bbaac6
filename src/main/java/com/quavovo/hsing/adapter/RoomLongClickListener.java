/*
 * Records the long-pressed room as the adapter's pending room. It opens the delete dialog only
 * when ApiUrls.isTest is set.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.ApiUrls;

class RoomLongClickListener implements View.OnLongClickListener {
    final KRoomHotAdapter adapter;

    RoomLongClickListener(KRoomHotAdapter kRoomHotAdapter) {
        this.adapter = kRoomHotAdapter;
    }

    @Override
    public boolean onLongClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        KRoom room = (KRoom) this.adapter.rooms.get(position);
        this.adapter.pendingRoom = room;
        if (ApiUrls.isTest) {
            this.adapter.showDeleteDialog();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
