/*
 * Forwards a row click to the adapter's itemClickListener with the position fixed when the holder
 * was created, a null parent and id 0; nothing happens while no listener is set.
 */
package com.quavovo.hsing.ui.recorded;

import android.view.View;

/** Item点击处理类 */
class ItemClickDelegate implements View.OnClickListener {

    final RecordedSongAdapter3 adapter;
    final int position;

    ItemClickDelegate(RecordedSongAdapter3 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if(adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(null, v, position, 0);
        }
    }
}
