/*
 * Handles the positive button of the recording delete dialog by deleting the song at the adapter's
 * longClickPosition. It closes the dialog, stops progress ticks and any playback, then removes the
 * database row keyed by the song's timeSpan and the matching .hsing file. Finally it has the
 * activity reload its records rather than editing the adapter's list.
 */
package com.quavovo.hsing.adapter;

import com.quavovo.hsing.database.MySongDb;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.ConfirmDialog2;

class ConfirmDeleteListener implements DialogHelper.DialogClickListener {
    final LocalRecordAdapter adapter;

    ConfirmDeleteListener(LocalRecordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        adapter.deleteDialog.cancel();
        adapter.handler.removeCallbacks(adapter.progressUpdater);
        adapter.stopPlayback(false);
        int position = adapter.longClickPosition;
        MySong deleteSong = adapter.songs.get(position);
        MySongDb.getInstance(adapter.activity).deleteByTimeSpan(
                deleteSong.timeSpan);
        FileUtils.deleteFile(ApiUrls.mySongDir + deleteSong.timeSpan
                + ".hsing");
        adapter.activity.loadRecords();
    }
}
