/*
 * Central dispatcher for the one-to-one IM link. Incoming JSON is routed by method: link up or
 * down, received messages and notices, send results, and raw type-202 content. Outgoing text is
 * built in sendText, stored locally, and handed to IMInterface or ChatGroupInterface. The returned
 * packet id is mapped to the stored row id in messageIds for friends or sentIds for groups. Send
 * results later look that id up, update the stored status and call SendResultListener.
 */
package com.quavovo.hsing.event;

import JNI.pack.ChatGroupInterface;
import JNI.pack.IMInterface;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.AlbumCache;
import com.quavovo.hsing.database.ClanMsgDbHelper;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.ui.session.SessionNotifier;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.IMMessageManager;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.CompositeKey;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEventDispatcher {
    private static IMEventDispatcher instance = null;
    private ConcurrentLinkedQueue<IMMessageListener> messageListeners = new ConcurrentLinkedQueue<IMMessageListener>();
    private ConcurrentLinkedQueue<SendResultListener> sendListeners = new ConcurrentLinkedQueue<SendResultListener>();
    private ConcurrentLinkedQueue<RawContentListener> contentListeners = new ConcurrentLinkedQueue<RawContentListener>();
    private ConcurrentLinkedQueue<LinkStateListener> connectionListeners = new ConcurrentLinkedQueue<LinkStateListener>();

    /**
     * Maps the packet id returned by IMInterface.talkto to the local row id; read by method 3
     * results.
     */
    private HashMap<Integer, Long> messageIds;
    /**
     * Maps the packet id returned by speekInGroup to the local row id; read by
     * GroupChatEventDispatcher for group send results.
     */
    private HashMap<Integer, Long> sentIds;

    public static IMEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (IMEventDispatcher.class) {
                if (instance == null) {
                    instance = new IMEventDispatcher();
                }
            }
        }
        return instance;
    }

    // RememberId
    private void rememberMessageId(int key, long id) {
        // The map is created on first use, and a repeated packet id overwrites the earlier row id.
        if (messageIds == null)
            messageIds = new HashMap<Integer, Long>();
        messageIds.put(key, id);
    }

    /**
     * Returns 0 when the key is unknown or the map was never created; callers treat 0 as not
     * found.
     */
    public long getMessageId(int key) {
        if (messageIds != null) {
            Long id = messageIds.get(key);
            if (id != null)
                return id.longValue();
        }
        return 0;
    }

    public void forgetMessageId(int key) {
        if (messageIds != null) {
            messageIds.remove(key);
        }
    }

    private void rememberSentId(int key, long id) {
        if (sentIds == null)
            sentIds = new HashMap<Integer, Long>();
        sentIds.put(key, id);
    }

    public long getSentId(int key) {
        if (sentIds != null) {
            Long id = sentIds.get(key);
            if (id != null)
                return id;
        }
        return 0;
    }

    public void forgetSentId(int key) {
        if (sentIds != null)
            sentIds.remove(key);
    }

    /**
     * Removing before adding keeps each listener once and moves a re-added one to the end of the
     * notification order. null is ignored.
     */
    public void addMessageListener(IMMessageListener listener) {
        if (listener != null) {
            messageListeners.remove(listener);
            messageListeners.add(listener);
        }
    }

    public void addSendListener(SendResultListener listener) {
        if (listener != null) {
            sendListeners.remove(listener);
            sendListeners.add(listener);
        }
    }

    public void removeMessageListener(IMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void removeSendListener(SendResultListener listener) {
        sendListeners.remove(listener);
    }

    private final String TAG = "IMEventDispatcher";

    /**
     * Marks the link down and calls every link-state listener with a null key. The log line
     * appears only when connectState is not 1.
     */
    public void logout() {
        HSingApplication.getInstance().setLinkConnected(false);
        if (HSingApplication.getInstance().connectState != 1) {
            AppLog.info(TAG, "chat close, logout.");
        }
        for (LinkStateListener listener : connectionListeners) {
            listener.onLinkState(null);
        }
    }

    public void dispatch(JSONObject jon) {
        AppLog.info(TAG, "===============" + jon);
        try {
            // Only JSONException is caught. The RuntimeExceptions thrown for an unknown method or
            // sub_type reach the caller.
            int method = jon.getInt("method");
            int subType = 0;

            switch (method) {
                case 1:
                    // sub_type is mandatory for method 1: 1 means connected, 0 means disconnected,
                    // and any other value throws.
                    subType = jon.getInt("sub_type");
                    if (subType == 1) {
                        HSingApplication.getInstance().setLinkConnected(true);
                        // On connecting, the current user's nickname is sent to the native layer
                        // as a name field before listeners learn of the new link.
                        JSONObject jsonInviteme = new JSONObject();
                        jsonInviteme.put("name", UserInfoManager.getInstance().getCurrentUser().nick);
                        IMInterface.setMyName(jsonInviteme.toString());

                        for (LinkStateListener l : connectionListeners) {
                            l.onLinkState(new CompositeKey());
                        }
                    } else if (subType == 0) {
                        logout();
                    } else
                        throw new RuntimeException("subtype is not defined");
                    // Message listeners receive the sub_type for both the connect and the
                    // disconnect case.
                    notifyStatus(subType);
                    break;
                case 2:
                    // Messages without type are ignored.
                    if (jon != null && jon.has("type")) {
                        if (jon.has("sub_type"))
                            subType = jon.getInt("sub_type");
                        // The optional sub_type defaults to 0; values 0 and 2 mark the message as
                        // online. For example, sub_type 1 gives isOnLine false.
                        boolean isOnLine = (subType == 0 || subType == 2) ? true : false;
                        int msgType = jon.getInt("type");
                        IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
                        switch (msgType) {
                            // These types go through notifyNotice and 98 goes to the clan path;
                            // every other type is parsed as a chat message.
                            case 96:
                            case 97:
                            case 101:
                            case 102:
                            case 103:
                                notifyNotice(jon, isOnLine);
                                break;
                            case 98:
                                notifyClanMessage(jon, isOnLine);
                                break;
                            default:
                                if (jon != null) {
                                    AppLog.info(TAG, "chat immessage " + jon.toString());
                                }
                                IMMessage message = manager.parseIMMessage(jon);
                                // An unparsable message is replaced by an empty IMMessage, so
                                // listeners still receive an object.
                                if (message == null) {
                                    message = new IMMessage();
                                }
                                // Incoming messages are stored with read and status both set to 2.
                                message.read = 2;
                                message.status = 2;
                                message.isOnLine = isOnLine;
                                handleIncoming(message);
                                break;
                        }
                    }
                    break;
                case 3:
                    // send result of a friend message, keyed by talkto's packet id; reason 0 is sent
                    int packetId = jon.getInt("request_id");
                    // Zero means the packet id was never recorded or was already handled, so
                    // repeated results are ignored.
                    long id = getMessageId(packetId);
                    if (id != 0) {
                        forgetMessageId(packetId);
                        // reason 0 stores status 3 and any other value stores 6, the same status
                        // markFailed uses. The raw reason is passed on to send listeners.
                        new IMMessageManager(HSingApplication.getInstance()).setMessageStatus(id, jon.getInt("reason") == 0 ? 3 : 6);
                        notifySent(jon.getInt("reason") == 0, id, jon.getInt("reason"));
                    }
                    break;
                case 4:
                    // The key is spelled conntent, and its value is itself a JSON string, which is
                    // parsed to read type. Only type 202 is forwarded, and listeners receive the
                    // original string rather than the parsed object.
                    if (jon.has("conntent")) {
                        String conntent = jon.getString("conntent");
                        JSONObject jsonObject = new JSONObject(conntent);
                        if (jsonObject != null && jsonObject.has("type")) {
                            int type = jsonObject.getInt("type");
                            if (type == 202) {
                                notifyRaw(jon);
                            }
                        }
                    }
                    break;
                default:
                    throw new RuntimeException("xx");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyClanMessage(JSONObject json, boolean isOnLine) {
        ClanMsgItem item = ClanMsgItem.parseFromJson(json);
        ClanMsgDbHelper.getInstance(HSingApplication.getInstance()).saveItem(item);
        SessionNotifier.getInstance(HSingApplication.getInstance()).addSessionMessage(
                item.mType, item.mName, item.mUid, item.mTime, item.mBody, 0, isOnLine);
    }

    private void notifyNotice(JSONObject json, boolean isOnLine) {
        MessageItem item = MessageItem.parseNoticeItemFromJson(json);
        AlbumCache.getInstance(HSingApplication.getInstance()).insert(item);
        // Subtype 1033 appends the song name in 《》 marks to the body; other notices use the body
        // alone.
        if (item.mSubType == 1033) {
            SessionNotifier.getInstance(HSingApplication.getInstance()).addSessionMessage(
                    item.mType, item.mName, item.mUid, item.mTime, item.mBody + "《" + item.mSong + "》", 0, isOnLine);
        } else {
            SessionNotifier.getInstance(HSingApplication.getInstance()).addSessionMessage(
                    item.mType, item.mName, item.mUid, item.mTime, item.mBody, 0, isOnLine);
        }
    }

    private void notifyRaw(JSONObject jon) {
        try {
            notifyContent(jon.getString("conntent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyStatus(int status) {
        for (IMMessageListener l : messageListeners) {
            if (l != null)
                l.onStatus(status);
        }
    }

    private void notifyContent(String content) {
        for (RawContentListener l : contentListeners) {
            if (l != null)
                l.onContent(content);
        }
    }

    private void handleIncoming(IMMessage message) {
        // Messages from blacklisted senders are neither saved nor delivered.
        if (!FriendManager.getInstance().isBlack(message.oppositeId)) {
            IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
            manager.saveMessage(message, false);
            notifyMessage(message);
        }
    }

    public void notifyMessage(IMMessage message) {
        for (IMMessageListener l : messageListeners) {
            if (l != null)
                l.onMessage(message);
        }
    }

    /**
     * jsonObject must be non-null. Its text is copied into info here, before sendMessage adds the
     * name key, so info lacks that key.
     */
    public void sendText(int sendFlag, int groupId, int uid, int action, String text, long songId, String userName, String oppositeName, JSONObject jsonObject) {
        HttpReporter.logImEvent(HSingApplication.getInstance().getString(R.string.send));
        long time = System.currentTimeMillis();
        IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
        IMMessage messageIM = null;
        // message type 6 for group messages, 7 otherwise
        if (groupId != 0) {
            messageIM = manager.createIMMessage(groupId, uid,
                    HSingApplication.getInstance().getUid(), 6, action, text, songId, time, userName);
        } else {
            messageIM = manager.createIMMessage(groupId, uid,
                    HSingApplication.getInstance().getUid(), 7, action, text, songId, time, userName);
        }
        // SentMsgId and the sender argument both use the current user's uid. read is set to 1,
        // against 2 for incoming messages.
        messageIM.SentMsgId = HSingApplication.getInstance().getUid();
        messageIM.read = 1;
        messageIM.info = jsonObject.toString();
        messageIM.oppositeName = oppositeName;
        sendMessage(messageIM, sendFlag, jsonObject);
    }

    /**
     * With a live link, the message is stored before sending so that its row id exists to map the
     * packet id to. Without a link it is stored once, already failed. Listeners are notified in
     * every case, including failure.
     */
    public void sendMessage(IMMessage message, int protoType, JSONObject jsonObject) {
        try {
            // A failure to add name is only logged, and the send continues.
            jsonObject.put("name", message.speakerName);
        } catch (JSONException e) {
            AppLog.debug(TAG, "send im message , body jon package error" + message.toString());
            e.printStackTrace();
        }

        if (HSingApplication.getInstance().isLinkConnected()) {
            IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
            long id = manager.saveMessage(message, true);
            message._id = id;
            int packetId = -1;
            if (message.isGroupChat()) {
                AppLog.infoIfNotNull(TAG, "send group text");
                AppLog.debug(TAG,"---------alice----------" +message.toString());
                packetId = ChatGroupInterface.speekInGroup(message.groupId,
                        35, message.body,
                        jsonObject.toString());
                AppLog.debug(TAG, "group send " + message.toString() + ", sentid=" + packetId);
                // The packet id is recorded even when it is -1, and on this path only -1 counts as
                // failure. The friend path treats any value not above 0 as failure.
                rememberSentId(packetId, id);
                if (packetId == -1) {
                    markFailed(message, false);
                }
            } else {
                AppLog.infoIfNotNull(TAG, "send friend text");
                packetId = IMInterface.talkto(message.oppositeId,
                        message.type, message.body, jsonObject.toString());
                AppLog.debug(TAG, "send " + message.toString() + ", sentid=" + packetId);
                // message._id holds the id just returned by saveMessage.
                rememberMessageId(packetId, message._id);
                if (packetId <= 0) {
                    markFailed(message, false);
                    HttpReporter.logImEvent(HSingApplication.getInstance()
                            .getString(R.string.send_fail)
                            + "-100");
                }
            }
        } else {
            AppLog.debug(TAG, "link broken, no send.");

            markFailed(message, true);
            HttpReporter.logImEvent(HSingApplication.getInstance()
                    .getString(R.string.send_fail)
                    + "-100");
        }
        notifyMessage(message);
    }

    /**
     * needStore true saves the message for the first time, with status 6. false only updates the
     * status of the row already saved under message._id.
     */
    private void markFailed(IMMessage message, boolean needStore) {
        IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
        message.status = 6;
        if (needStore) {
            manager.saveMessage(message, true);
        } else {
            manager.setMessageStatus(message._id,
                    message.status);
        }
    }

    /**
     * Called with the server reason for friend results, and by GroupChatEventDispatcher with -1.
     */
    public void notifySent(boolean ok, long id, int code) {
        if (sendListeners != null) {
            for (SendResultListener l : sendListeners) {
                l.onSent(ok, id, code);
            }
        }
    }
}
