/*
 * Background job submitted by SessionNotifier.saveSessionIds: it passes the id list to
 * getUserInfos, then sends message 11, which SessionNotifier handles on the main thread.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;

class SaveSessionsTask implements Runnable {
   final SessionNotifier owner;

   final ArrayList list;

   SaveSessionsTask(SessionNotifier owner, ArrayList list) {
      this.owner = owner;
      this.list = list;
   }

   @Override
   public void run() {
      UserInfoManager.getInstance().getUserInfos(list);
      // notifies listeners that the sessions changed
      owner.handler.sendEmptyMessage(11);
   }
}
