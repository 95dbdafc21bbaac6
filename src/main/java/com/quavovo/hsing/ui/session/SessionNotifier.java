/*
 * Main-thread hub for session and message storage events. The public load and post methods only
 * put a Message on a Handler bound to the main looper. handleMessage later does the SessionStore,
 * AlbumCache or ClanMsgDbHelper work and calls the matching SessionListener method on each
 * registered listener. Callers on any thread therefore get their results later, on the main
 * thread, in the order the messages were posted. addSessionMessage stores an incoming session line
 * and queues reloads; through showNotification and DelayedReminderTask it also raises
 * notifications while the app is in the background. getInstance hands out a single shared
 * instance.
 */
package com.quavovo.hsing.ui.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.database.AlbumCache;
import com.quavovo.hsing.database.ClanMsgDbHelper;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.NotificationHelper;

import java.util.ArrayList;

public class SessionNotifier implements Handler.Callback {
   /**
    * These are the what codes for the handler; 11 is also sent directly by SaveSessionsTask, so
    * that class must use the same value.
    */
   private static final int USER_MSG_NEW_SESSIONS = 11;
   private static final int USER_MSG_LOAD_SYSTEM_MESSAGES = 2;
   private static final int USER_MSG_NEW_ANSWER_RESULT = 8;
   private static final int USER_MSG_LOAD_FRIEND_MESSAGES = 3;
   private static final int USER_MSG_REMOVE_SESSION = 4;
   private static final int USER_MSG_REMOVE_MESSAGE = 5;
   private static final int USER_MSG_LOAD_ALL_SESSIONS = 0;
   private static final int USER_MSG_LOAD_RECENT_SESSIONS = 9;
   private static final int USER_MSG_LOAD_CLAN_MESSAGES = 12;
   private static final int USER_MSG_SAVE_MESSAGE = 13;
   private static final int USER_MSG_LOAD_CHAT_MESSAGES = 1;
   private static final int USER_MSG_ANSWER_MESSAGE = 6;
   private static final int USER_MSG_LOAD_ANSWER_MESSAGES = 14;
   private static final int USER_MSG_AGREE_MESSAGE = 7;
   private static final int USER_MSG_UPDATE_MESSAGE = 15;
   private static final int USER_MSG_ADD_SESSION = 10;

   private static SessionNotifier instance;
   /**
    * Package-private because DelayedReminderTask reads context and SaveSessionsTask posts to
    * handler.
    */
   Context context;
   Handler handler;
   /**
    * Null while nobody is registered: addListener creates it, removeListener sets it back to null
    * after the last removal, and every dispatch checks for null first.
    */
   private ArrayList<SessionListener> listeners;



   private SessionNotifier(Context context) {
      this.context = context;
      // Passing this as the callback routes every message to handleMessage on the main thread,
      // whatever thread posted it.
      this.handler = new Handler(Looper.getMainLooper(), this);
   }

   /**
    * Only the Context given on the first call is kept; later arguments are ignored.
    */
   public static SessionNotifier getInstance(Context context) {
      if (instance == null) {
         synchronized (SessionNotifier.class) {
            if (instance == null) {
               instance = new SessionNotifier(context);
            }
         }
      }
      return instance;
   }

   public void addListener(SessionListener listener) {
      if (listeners == null) {
         listeners = new ArrayList<SessionListener>();
      }
      // Adding the same listener twice has no effect, so each listener is called once per event.
      if (!listeners.contains(listener)) {
         listeners.add(listener);
      }
   }

   public void removeListener(SessionListener listener) {
      listeners.remove(listener);
      // An emptied list is reset to null, which the null check before each dispatch relies on.
      if (listeners.size() == 0) {
         listeners.clear();
         listeners = null;
      }
   }

   public void saveSessionIds(ArrayList<Integer> ids) {
      // Runs on a TaskExecutors long-task thread, not on the handler; listeners hear of it only
      // when SaveSessionsTask posts code 11.
      TaskExecutors.getInstance().executeLong(new SaveSessionsTask(this, ids));
   }

   public void loadAllSessions() {
      handler.sendEmptyMessage(USER_MSG_LOAD_ALL_SESSIONS);
   }

   public void loadChatMessages(int uid) {
      // arg1 carries the uid, which handleMessage passes as the second findList argument.
      Message msg = Message.obtain(handler, USER_MSG_LOAD_CHAT_MESSAGES,
            uid, 0);
      msg.sendToTarget();
   }

   public void loadSystemMessages(int uid) {
      Message msg = Message.obtain(handler, USER_MSG_LOAD_SYSTEM_MESSAGES,
            uid, 0);
      msg.sendToTarget();
   }

   public void loadFriendMessages(int uid) {
      Message msg = Message.obtain(handler, USER_MSG_LOAD_FRIEND_MESSAGES,
            uid, 0);
      msg.sendToTarget();
   }

   public void loadClanMessages(int groupId) {
      Message msg = Message.obtain(handler, USER_MSG_LOAD_CLAN_MESSAGES,
            groupId, 0);
      msg.sendToTarget();
   }

   public void loadAnswerMessages(int groupId) {
      Message msg = Message.obtain(handler, USER_MSG_LOAD_ANSWER_MESSAGES,
            groupId, 0);
      msg.sendToTarget();
   }

   public void loadRecentSessions() {
      handler.sendEmptyMessage(USER_MSG_LOAD_RECENT_SESSIONS);
   }

   public void postSessionItem(int check, SessionItem session) {
      // check 0 removes the session, and any other value adds it.
      if (check == 0) {
         Message msg = Message.obtain(handler, USER_MSG_REMOVE_SESSION,
               session);
         msg.sendToTarget();
      } else {
         Message msg = Message.obtain(handler,
               USER_MSG_ADD_SESSION, session);
         msg.sendToTarget();
      }
   }

   public void postMessageRemove(MessageItem message) {
      Message msg = Message.obtain(handler, USER_MSG_REMOVE_MESSAGE, message);
      msg.sendToTarget();
   }

   public void postMessageAnswered(MessageItem message) {
      Message msg = Message.obtain(handler, USER_MSG_ANSWER_MESSAGE, message);
      msg.sendToTarget();
   }

   public void postMessageProcessed(MessageItem message) {
      Message msg = Message.obtain(handler, USER_MSG_AGREE_MESSAGE, message);
      msg.sendToTarget();
   }

   public void postMessageSaved(MessageItem message) {
      Message msg = Message.obtain(handler, USER_MSG_SAVE_MESSAGE, message);
      msg.sendToTarget();
   }

   @Override
   public boolean handleMessage(Message msg) {
      switch (msg.what) {
      case USER_MSG_LOAD_ALL_SESSIONS: {
         ArrayList<SessionItem> list = SessionStore.getInstance(context)
               .getNormalSessions();
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onSessionsLoaded(list);
            }
         }
         break;
      }
      case USER_MSG_LOAD_CHAT_MESSAGES: {
         // Each message load copies the findList result into a new list before dispatch, and only
         // the type code differs: chat 101, system 102, friend 103, clan 97, answer 96.
         ArrayList<MessageItem> list = new ArrayList<MessageItem>();
         ArrayList<MessageItem> chats = AlbumCache.getInstance(context)
               .findList(101, msg.arg1,
                     20);
         list.addAll(chats);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onChatMessagesLoaded(list);
            }
         }
         break;
      }
      case USER_MSG_LOAD_SYSTEM_MESSAGES: {
         ArrayList<MessageItem> list = new ArrayList<MessageItem>();
         ArrayList<MessageItem> chats = AlbumCache.getInstance(context)
               .findList(102, msg.arg1, 20);
         list.addAll(chats);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onSystemMessagesLoaded(list);
            }
         }
         break;
      }
      case USER_MSG_LOAD_FRIEND_MESSAGES: {
         ArrayList<MessageItem> list = new ArrayList<MessageItem>();
         ArrayList<MessageItem> chats = AlbumCache.getInstance(context)
               .findList(103, msg.arg1, 20);
         list.addAll(chats);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onFriendMessagesLoaded(list);
            }
         }
         break;
      }
      case USER_MSG_LOAD_CLAN_MESSAGES: {
         ArrayList<MessageItem> list = new ArrayList<MessageItem>();
         ArrayList<MessageItem> chats = AlbumCache.getInstance(context)
               .findList(97, msg.arg1, 20);
         list.addAll(chats);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onClanMessagesLoaded(list);
            }
         }
         break;
      }
      case USER_MSG_LOAD_ANSWER_MESSAGES: {
         ArrayList<MessageItem> list = new ArrayList<MessageItem>();
         ArrayList<MessageItem> chats = AlbumCache.getInstance(context)
               .findList(96, msg.arg1,
                     20);
         list.addAll(chats);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onAnswerMessagesLoaded(list);
            }
         }
         break;
      }
      case USER_MSG_LOAD_RECENT_SESSIONS: {
         ArrayList<SessionItem> list = new ArrayList<SessionItem>();
         // Recent sessions come from getHiSessions and go to onAllSessionsLoaded; the all-sessions
         // case uses getNormalSessions and onSessionsLoaded.
         ArrayList<SessionItem> sessions = SessionStore.getInstance(context).getHiSessions();
         list.addAll(sessions);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onAllSessionsLoaded(list);
            }
         }
         break;
      }
      case USER_MSG_REMOVE_SESSION: {
         SessionItem session = (SessionItem) msg.obj;
         SessionStore sessionStore = SessionStore.getInstance(context);
         // Before listeners are told, type 99 also deletes every session getHiSessions returns,
         // and type 98 clears the whole clan message database.
         sessionStore.deleteById(session.mId);
         if (session.mType == 99) {
            ArrayList<SessionItem> sessions = sessionStore.getHiSessions();
            for (SessionItem sessionItem : sessions) {
               sessionStore.deleteById(sessionItem.mId);
            }
         } else if (session.mType == 98) {
            ClanMsgDbHelper.getInstance(context).deleteAll();
         }
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onSessionRemoved(session);
            }
         }
         break;
      }
      case USER_MSG_ADD_SESSION: {
         SessionItem session = (SessionItem) msg.obj;
         // The session's stored row is deleted by id before refreshSystemSession(0) runs and
         // listeners get onSessionAdded.
         SessionStore.getInstance(context).deleteById(session.mId);
         SessionStore.getInstance(context).refreshSystemSession(0);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onSessionAdded(session);
            }
         }
         break;
      }
      case USER_MSG_REMOVE_MESSAGE: {
         MessageItem message = (MessageItem) msg.obj;
         // The remove, answer and agree cases all delete the message from AlbumCache and differ
         // only in the listener method called.
         AlbumCache.getInstance(context).delete(message);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onMessageRemoved(message);
            }
         }
         break;
      }
      case USER_MSG_ANSWER_MESSAGE: {
         MessageItem message = (MessageItem) msg.obj;
         AlbumCache.getInstance(context).delete(message);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onMessageAnswered(message);
            }
         }
         break;
      }
      case USER_MSG_AGREE_MESSAGE: {
         MessageItem message = (MessageItem) msg.obj;
         AlbumCache.getInstance(context).delete(message);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onMessageProcessed(message);
            }
         }
         break;
      }
      case USER_MSG_SAVE_MESSAGE: {
         MessageItem message = (MessageItem) msg.obj;
         // The save and update cases also delete the message, then let refreshMessageSession
         // update its session; they differ only in the callback.
         AlbumCache.getInstance(context).delete(message);
         SessionStore.getInstance(context).refreshMessageSession(message);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onMessageSaved(message);
            }
         }
         break;
      }
      case USER_MSG_UPDATE_MESSAGE: {
         MessageItem message = (MessageItem) msg.obj;
         AlbumCache.getInstance(context).delete(message);
         SessionStore.getInstance(context).refreshMessageSession(message);
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onMessageUpdated(message);
            }
         }
         break;
      }
      // Sent by SaveSessionsTask once the user infos have been fetched; it carries no data.
      case USER_MSG_NEW_SESSIONS:
         if (listeners != null) {
            for (SessionListener listener : listeners) {
               listener.onSessionsChanged();
            }
         }
         break;
      case USER_MSG_NEW_ANSWER_RESULT: {
         SessionItem item = (SessionItem) msg.obj;
         // Rebuilds the posted item as a type-99 session with the same name, uid and time. The
         // body is prefixed with the name, e.g. name Ann and body hi give "Ann: hi", with speaker
         // uid 0 and online true.
         addSessionMessage(99, item.mName, item.mUid, item.mTime, item.mName
               + ": " + item.mBody, 0, true);
         break;
      }
      default:
         break;
      }
      // Returning false lets the Handler's own handleMessage run too; this Handler is not
      // subclassed, so that adds nothing.
      return false;
   }

   /**
    * Runs on the caller's thread. It builds a SessionItem from the arguments and saves it, and
    * only a successful save queues USER_MSG_NEW_ANSWER_RESULT with it. The all-sessions reload is
    * queued every time, plus the recent-sessions reload for type 99. A notification is considered
    * unless the speaker is the logged-in user.
    */
   public void addSessionMessage(int mType, String mName, int mUid,
         long mTime, String mBody, int speakerUid, boolean isOnline) {
      SessionItem item = new SessionItem();
      item.mType = mType;
      item.mName = mName;
      item.mUid = mUid;
      item.mTime = mTime;
      item.mBody = mBody;
      item.mSpeakUid = speakerUid;

      boolean save = SessionStore.getInstance(context).save(item);
      if (save) {
         handler.sendMessage(Message.obtain(handler,
               USER_MSG_NEW_ANSWER_RESULT, item));
      }
      loadAllSessions();
      switch (mType) {
      case 99:
         loadRecentSessions();
         break;
      default:
         break;
      }

      // Messages spoken by the logged-in user never raise a notification.
      if (speakerUid != HSingApplication.getInstance().getUid()) {
         IMMessage imMessage = new IMMessage();
         imMessage.body = mBody;
         imMessage.groupId = 0;
         imMessage.oppositeId = mUid;
         imMessage.type = mType;
         imMessage.speakerName = mName;
         imMessage.isOnLine = isOnline;
         showNotification(imMessage);
      }
   }

   /**
    * Cleared when a delayed reminder is scheduled and set again by DelayedReminderTask when it
    * runs, so offline messages arriving during the 3-second wait produce a single reminder.
    */
   boolean reminderArmed = true;

   private void showNotification(final IMMessage imMessage) {
      // Nothing is shown when the background-reminder preference is off or the app is in the
      // foreground.
      if (!AppPrefs.getInstance().isRemindIfMessageBackground())
         return;

      if (HSingApplication.getInstance().isForeground())
         return;

      // Online messages notify at once with their own content; offline ones only schedule
      // DelayedReminderTask, which shows the latest session instead.
      if (imMessage.isOnLine) {
         NotificationHelper.showNewMessage(imMessage, 2);
         NotificationHelper.throttledRefresh(false);
      } else {
         Handler h = new Handler(Looper.getMainLooper());
         if (reminderArmed) {
            reminderArmed = false;
            // delay a few seconds
            h.postDelayed(new DelayedReminderTask(this), 3000L);
         }
      }
   }

   /**
    * Every callback arrives on the main thread from handleMessage, and a listener must implement
    * all methods, even ones it ignores.
    */
   public interface SessionListener {
      void onSessionsLoaded(ArrayList<SessionItem> sessions);

      void onChatMessagesLoaded(ArrayList<MessageItem> messages);

      void onSystemMessagesLoaded(ArrayList<MessageItem> messages);

      void onFriendMessagesLoaded(ArrayList<MessageItem> messages);

      void onClanMessagesLoaded(ArrayList<MessageItem> messages);

      void onAnswerMessagesLoaded(ArrayList<MessageItem> messages);

      void onAllSessionsLoaded(ArrayList<SessionItem> sessions);

      void onSessionsChanged();

      void onSessionAdded(SessionItem session);

      void onSessionRemoved(SessionItem session);

      void onMessageRemoved(MessageItem message);

      void onMessageSaved(MessageItem message);

      void onMessageAnswered(MessageItem message);

      void onMessageProcessed(MessageItem message);

      void onMessageUpdated(MessageItem message);
   }
}
