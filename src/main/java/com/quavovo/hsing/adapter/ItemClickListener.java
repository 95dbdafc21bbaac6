/*
 * Opens the RoomUserAdapter cancel dialog for the row whose int index is stored in the clicked
 * view's tag.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final RoomUserAdapter adapter;

    ItemClickListener(RoomUserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        adapter.showCancelDialog((int) v.getTag());
    }
}
