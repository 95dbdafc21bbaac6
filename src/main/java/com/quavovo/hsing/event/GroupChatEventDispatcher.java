/*
 * Routes group-chat JSON messages by their method field. Status changes go to GroupStatusListener
 * and notices go to GroupNoticeListener. Send results update the stored message and are reported
 * through the IMEventDispatcher obtained from ProtoInterface. The send-result path relies on that
 * dispatcher's sentIds map, filled when a group message is sent, to translate request_id into a
 * local message id.
 */
package com.quavovo.hsing.event;

import JNI.pack.ProtoInterface;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.IMMessageManager;
import com.quavovo.hsing.utils.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatEventDispatcher {
    private final String TAG = "GroupChatEventDispatcher";
    private ConcurrentLinkedQueue<GroupStatusListener> statusListeners = new ConcurrentLinkedQueue<GroupStatusListener>();
    private ConcurrentLinkedQueue legacyListeners = new ConcurrentLinkedQueue();
    private ConcurrentLinkedQueue<GroupNoticeListener> noticeListeners = new ConcurrentLinkedQueue<GroupNoticeListener>();
    private ConcurrentLinkedQueue messageListeners = new ConcurrentLinkedQueue();
    private int counter = 0;
    private ArrayList<String> history = null;

    public void dispatch(JSONObject jon) {
        AppLog.info(TAG, "===============" + jon);
        try {
            // A missing or non-integer method throws JSONException, which is swallowed, so
            // malformed input produces no callback. Unknown methods fall through silently.
            int method = jon.getInt("method");
            int subType = 0;
            // sub_type is optional and defaults to 0.
            if (jon.has("sub_type"))
                subType = jon.getInt("sub_type");

            switch (method) {
                case 1:
                    notifyStatus(subType);
                    break;
                case 11:
                    int reason = -1;
                    // reason is optional, and -1 marks its absence for notice listeners, which
                    // also receive the whole JSON text.
                    if (jon.has("reason"))
                        reason = jon.getInt("reason");

                    for (Iterator<GroupNoticeListener> i = noticeListeners.iterator(); i.hasNext(); ) {
                        GroupNoticeListener listener = i.next();
                        if (listener != null) {
                            listener.onNotice(reason, jon.toString());
                        }
                    }
                    break;
                case 14:
                    // send result of a group message
                    int requestId = jon.getInt("request_id");
                    // Here reason is required: 0 means success and any other value means failure.
                    boolean ok = jon.getInt("reason") == 0;
                    long id = resolveRequest(requestId, ok);
                    // resolveRequest returns 0 when request_id was never recorded or was already
                    // resolved, so a repeated result notifies nobody; -1 is passed as the code.
                    if (id != 0) {
                        IMEventDispatcher dispatcher = ProtoInterface.getInstance().getSessionManager();
                        if (dispatcher != null) {
                            dispatcher.notifySent(ok, id, -1);
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
        }
    }

    private void notifyStatus(int status) {
        for (Iterator<GroupStatusListener> i = statusListeners.iterator(); i.hasNext(); ) {
            GroupStatusListener listener = i.next();
            if (listener != null) {
                listener.onStatus(status);
            }
        }
    }

    /**
     * Looks up the recorded id and clears it, so each request is resolved once. It sets the stored
     * status to 3 on success or 6 on failure, then returns the id. It returns 0 without side
     * effects when nothing is recorded or there is no dispatcher.
     */
    private long resolveRequest(int index, boolean ok) {
        long result = 0;
        IMEventDispatcher dispatcher = ProtoInterface.getInstance().getSessionManager();
        if (dispatcher != null) {
            long id = dispatcher.getSentId(index);
            if (id != 0) {
                dispatcher.forgetSentId(index);
                int status = ok ? 3 : 6;
                // update message status
                AppLog.debug(TAG, "update " + id + "," + status);
                IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
                manager.setMessageStatus(Long.valueOf(id).intValue(), status);

                // success
                result = id;
            }
        }
        return result;
    }
}
