/*
 * Handles choices in the song-circle "more" menu. It closes the shared menu, then opens a
 * set-public confirmation, the description editor or a delete confirmation, depending on the item
 * id. The confirmation listeners keep this object as their parent, so its activity and song are
 * what DeleteConfirmListener uses.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.km.kmusic.R;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog;

final class WorkMoreItemClickListener implements AdapterView.OnItemClickListener {

    final Activity activity;

    /**
     * The song the menu was built for. DeleteConfirmListener reads it, while the other actions use
     * SongCircleMoreMenu.currentSong.
     */
    final SongFriendsCircleItem song;

    WorkMoreItemClickListener(Activity activity, SongFriendsCircleItem song) {
        this.activity = activity;
        this.song = song;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // Closes the menu first, so the confirmation or editor appears on its own.
        if (SongCircleMoreMenu.dialog != null && SongCircleMoreMenu.dialog.isShowing()) {
            SongCircleMoreMenu.dialog.dismiss();

        }
        // Switches on the item id, not the position, so the mapping holds even when items are
        // hidden.
        switch ((int) id) {
            case R.id.dialog_set_public_work:
                ConfirmDialog dialog = DialogHelper.showDialog(activity,
                        R.string.work_more_set_public_dialog_title,
                        R.string.work_more_set_public_dialog_tip);
                dialog.setNegativeButton(activity.getResources().getString(R.string.cancel),
                        new CancelDialogListener(this)); // 设为公开 取消监听器
                dialog.setPositiveButton(
                        activity.getResources().getString(R.string.confirm),
                        new SetPublicConfirmListener(this)); // 设为公开 确认监听器
                dialog.show();
                break;
            case R.id.dialog_modify_desc:
                // Uses the static current song rather than this.song, and prefills the editor with
                // its current description.
                SongCircleMoreMenu.openEditDescription(activity, SongCircleMoreMenu.currentSong.mDesc,
                        SongCircleMoreMenu.currentSong);
                break;
            case R.id.dialog_delete:
                ConfirmDialog deleteDialog = DialogHelper.showDialog(activity,
                        R.string.confirm_delete,
                        R.string.you_will_lost_praise_and_comment);
                deleteDialog.setNegativeButton(activity.getResources().getString(R.string.cancel), // 删除作品取消监听器
                        new CancelDialogListenerTwo(this));
                deleteDialog.setPositiveButton(
                        activity.getResources().getString(R.string.confirm),
                        new DeleteConfirmListener(this)); // 删除作品确认监听器
                deleteDialog.show();
                break;
            // The cancel item and any unknown id do nothing beyond closing the menu.
            default:
                break;
        }
    }

}
