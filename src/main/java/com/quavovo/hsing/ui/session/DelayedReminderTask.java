/*
 * Delayed reminder scheduled by SessionNotifier.showNotification for an offline message. When it
 * runs it re-arms the notifier, then builds a notification from the newest stored session rather
 * than from the message that scheduled it.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.utils.NotificationHelper;

class DelayedReminderTask implements Runnable {
   final SessionNotifier notifier;

   DelayedReminderTask(SessionNotifier notifier) {
      this.notifier = notifier;
   }

   @Override
   public void run() {
      // Re-armed first, so a later offline message can schedule a reminder even when no session is
      // found.
      notifier.reminderArmed = true;
      SessionItem lastedSession = SessionStore.getInstance(notifier.context)
            .getLatestSession(false);
      if (lastedSession != null) {
         IMMessage message = new IMMessage();
         message.body = lastedSession.mBody;
         message.groupId = 0;
         message.oppositeId = lastedSession.mUid;
         message.type = lastedSession.mType;
         message.speakerName = lastedSession.mName;
         NotificationHelper.showNewMessage(message, 2);
         NotificationHelper.throttledRefresh(false);
      }
   }
}
