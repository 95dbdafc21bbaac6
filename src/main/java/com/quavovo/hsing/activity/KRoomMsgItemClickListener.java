/*
 * Opens a user card when a message row is tapped. Only MsgItem entries of subType 0 or 3 react.
 * They show the sender in the activity's userCardPopup when the network is connected, and
 * otherwise dismiss the loading dialog and show a network tip.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.AdapterView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

class KRoomMsgItemClickListener implements AdapterView.OnItemClickListener {
    final KRoomActivity activity;

    KRoomMsgItemClickListener(KRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes msgList directly, so the list rows must line up with it. Objects in the
        // list that are not MsgItem are ignored.
        Object item = this.activity.msgList.get(position);
        // subType 4 is turned away here, and the switch below handles only 0 and 3. Any other
        // subType falls through with no action.
        if (item instanceof MsgItem && ((MsgItem)item).subType != 4) {
            MsgItem msgItem = (MsgItem)item;
            switch(msgItem.getSubType()) {
                case 0:
                case 3:
                    KRoomUserInfo fromUser = msgItem.getFromUser();
                    if (!NetworkUtils.isNetworkConnected()) {
                        LoadingDialog2.dismiss();
                        ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    } else {
                        this.activity.userCardPopup.showUser(fromUser);
                    }
            }
        }

    }
}
