/*
 * A Runnable that reads clan messages through ClanMsgDbHelper on a worker thread and delivers the
 * list to ClanMessageNotifier's main-thread handler as message what 1.
 */
package com.quavovo.hsing.utils;

import android.os.Message;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.ClanMsgDbHelper;
import com.quavovo.hsing.model.ClanMsgItem;

import java.util.ArrayList;

class LoadClanMessagesTask implements Runnable {
    final ClanMessageNotifier owner;
    final int clanId;

    LoadClanMessagesTask(ClanMessageNotifier owner, int clanId) {
        this.owner = owner;
        this.clanId = clanId;
    }

    @Override
    public void run() {
        ArrayList<ClanMsgItem> list = ClanMsgDbHelper.getInstance(HSingApplication.getInstance()).listItemsBefore(clanId);
        // clanId holds the value loadClanMessages received, and it is passed as listItemsBefore's
        // argument.
        Message msg = Message.obtain(owner.handler, 1, list);
        msg.sendToTarget();
    }
}
