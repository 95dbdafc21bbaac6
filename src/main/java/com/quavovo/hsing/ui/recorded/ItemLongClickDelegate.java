/*
 * Forwards a row long press to the adapter's itemLongClickListener with the position captured at
 * creation, a null parent and id 0.
 */
package com.quavovo.hsing.ui.recorded;

import android.view.View;

/** Item长按事件处理类 */
class ItemLongClickDelegate implements View.OnLongClickListener {

    final RecordedSongAdapter3 adapter;
    final int position;

    ItemLongClickDelegate(RecordedSongAdapter3 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        if(adapter.itemLongClickListener != null) {
            adapter.itemLongClickListener.onItemLongClick(null, view, position, 0);
        }
        // Returning true consumes the long press even when no listener is set, so Android does not
        // also deliver a normal click.
        return true;
    }
}
