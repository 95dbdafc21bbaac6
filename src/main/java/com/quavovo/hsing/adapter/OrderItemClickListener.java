/*
 * Reads the queue row position from the clicked view's tag and asks the adapter to show its delete
 * confirmation dialog.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

class OrderItemClickListener implements View.OnClickListener {
    final KRoomOrderAdapter adapter;

    OrderItemClickListener(KRoomOrderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.showDeleteDialog((int) v.getTag());
    }
}
