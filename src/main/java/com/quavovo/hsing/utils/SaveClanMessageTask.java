/*
 * A Runnable run on the short-task executor that writes one clan message through ClanMsgDbHelper
 * and then refreshes the clan session in SessionStore. The save comes first so the refresh runs
 * after the row is written.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.ClanMsgDbHelper;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.model.ClanMsgItem;

class SaveClanMessageTask implements Runnable {
    final ClanMessageNotifier owner;
    final ClanMsgItem message;

    SaveClanMessageTask(ClanMessageNotifier owner, ClanMsgItem message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        ClanMsgDbHelper.getInstance(HSingApplication.getInstance())
                .saveItem(message);
        SessionStore.getInstance(HSingApplication.getInstance()).refreshClanSession();
    }
}
