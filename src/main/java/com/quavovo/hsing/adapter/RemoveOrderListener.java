/*
 * Confirm handler of the delete dialog: it records the entry's id on the adapter, closes the
 * dialog, shows a loading dialog, then asks the native queue to remove that id.
 */
package com.quavovo.hsing.adapter;

import JNI.pack.KMicJNI;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.LoadingDialog2;

class RemoveOrderListener implements DialogHelper.DialogClickListener {
    final KRoomOrderAdapter adapter;
    final int position;

    RemoveOrderListener(KRoomOrderAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        // The id is read at confirm time, using the index captured when the dialog opened.
        adapter.pendingRemoveId = adapter.items.get(position).getId();
        dialog.dismiss();
        LoadingDialog2.show(adapter.context, R.string.wait_a_moment, true);
        KMicJNI.removeItem(adapter.pendingRemoveId);
    }
}
