/*
 * Builds and shows the "more" menu for a song-circle work, and opens the description editor for
 * it. The menu, the chosen song and the position are static. WorkMoreItemClickListener,
 * SetPublicConfirmListener and the description save listener read them later, so opening the menu
 * again retargets all of them.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.EditActivity;
import com.quavovo.hsing.activity.EditActivity.SaveListener;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.cache.SongModifyTask;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.ListDialogs.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SongCircleMoreMenu {

    /**
     * Shared with WorkMoreItemClickListener, which closes this menu before acting on a choice.
     */
    static ActionMenu dialog = null;

    /**
     * Set on every showMoreDialog. Later actions (set public, edit description, save) read it, not
     * the song they were created with.
     */
    static SongFriendsCircleItem currentSong;

    static int currentPosition;

    public static void showMoreDialog(Activity activity, SongFriendsCircleItem song, boolean isMySelf,
            boolean permitDelete,
            int fromskipApprove,
            int position) {
        currentSong = song;
        currentPosition = position;

        dialog = ListDialogs.createListDialog(activity, buildMenuItems(isMySelf, permitDelete),
                new WorkMoreItemClickListener(activity, song));

        dialog.show();
    }

    /**
     * Items appear in a fixed order: set public (own works only), modify description, delete (if
     * permitted), cancel. With both flags false, only modify description and cancel are shown.
     */
    private static List<ListItem> buildMenuItems(boolean isMySelf, boolean permitDelete) {
        List<ListItem> list = new ArrayList<ListItem>();
        if (isMySelf) {
            list.add(new ListItem(R.string.work_more_set_public, false, 0, R.id.dialog_set_public_work));
        }

        list.add(new ListItem(R.string.work_more_modify_description, false, 0, R.id.dialog_modify_desc));
        if (permitDelete) {
            list.add(new ListItem(R.string.delete, false, 1, R.id.dialog_delete));
        }

        // Cancel's id has no case in WorkMoreItemClickListener, so choosing it only closes the
        // menu.
        list.add(new ListItem(R.string.cancel, false, -1, R.id.dialog_cancel));

        return list;
    }

    public static void openEditDescription(Activity activity, String content, SongFriendsCircleItem song) {
        Intent intent = new Intent(activity, EditActivity.class);
        EditParam param = new EditParam();
        param.mContent = content;
        param.mHint = "";
        // The editor limits the description to 1–280 bytes.
        param.mMaxByteLength = 280;
        param.mMinByteLength = 1;
        param.mTitle = activity.getString(R.string.work_more_modify_description);
        param.mMinLines = 8;
        param.mOnSaveListener = new DescriptionSaveListener();
        param.mEventId = 220;
        intent.putExtra("edit_param", param);
        ActivityNavigator.startActivitySafely(activity, intent);
    }

    // 修改描述
    private static class DescriptionSaveListener extends SaveListener {

        // 保存后发送修改描述的请求
        @Override
        public void onSave(final String content) {
            // Mode 1 sends the edited text. The song is read when saving, not when the editor
            // opened.
            SongModifyTask task = new SongModifyTask(1, content, currentSong);
            task.execute();
        }
    }
}
