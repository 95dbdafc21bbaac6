/*
 * Opens the room activity for the tapped hot room, passing the room as an extra. The row tag holds
 * the room index set in bindRoom, not the adapter position, so it indexes rooms directly.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.KRoomActivity;
import com.quavovo.hsing.model.KRoom;

class RoomClickListener implements View.OnClickListener {
    final KRoomHotAdapter adapter;

    RoomClickListener(KRoomHotAdapter kRoomHotAdapter) {
        this.adapter = kRoomHotAdapter;
    }

    @Override
    public void onClick(View v) {
        int index = ((Integer) v.getTag()).intValue();
        KRoom kRoom = (KRoom) this.adapter.rooms.get(index);
        Intent intent = new Intent(this.adapter.context, KRoomActivity.class);
        intent.putExtra("extra_kroom_info", kRoom);
        this.adapter.context.startActivity(intent);
    }
}
