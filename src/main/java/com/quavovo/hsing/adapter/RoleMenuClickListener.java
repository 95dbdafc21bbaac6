package com.quavovo.hsing.adapter;

import JNI.pack.KRoomJNI;

import android.view.View;
import android.widget.AdapterView;

import com.quavovo.hsing.model.KRoomUserInfo;

/**
 * Menu for one room user. Item 0 calls KRoomJNI.setRole for that user's uid and dismisses the
 * dialog. Item 1 only dismisses the dialog, and other items do nothing.
 */
class RoleMenuClickListener implements AdapterView.OnItemClickListener {
    final RoomUserAdapter holder;
    final KRoomUserInfo info;

    RoleMenuClickListener(RoomUserAdapter holder, KRoomUserInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            case 0:
                if (holder.type == 2) {
                    KRoomJNI.setRole(info.getUid(), 10);
                } else if (holder.type == 1) {
                    KRoomJNI.setRole(info.getUid(), 10);
                } else {
                    KRoomJNI.setRole(info.getUid(), 10);
                }
                KRoomJNI.setRole(info.getUid(), 10);
                holder.dialog.dismiss();
                break;
            case 1:
                holder.dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
