/*
 * Loads one page of up to 20 stored messages for the given page index and timestamp, then adds
 * date items between them. It posts the result as an event built from sessionId, optionally after
 * a 500 ms pause.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.IMMessageDb;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.IMMessage;

import java.util.ArrayList;

final class MessageHistoryLoader implements Runnable {
    final int sessionId;
    final int pageIndex;
    final long timestamp;
    final boolean delayed;

    MessageHistoryLoader(int sessionId, int pageIndex, long timestamp, boolean delayed) {
        this.sessionId = sessionId;
        this.pageIndex = pageIndex;
        this.timestamp = timestamp;
        this.delayed = delayed;
    }

    @Override
    public void run() {
        EventDispatcher.Event event = new EventDispatcher.Event(sessionId);
        event.payload = pageIndex;

        ArrayList<IMMessage> dbMessages = new ArrayList<IMMessage>();
        // loadHistory fills dbMessages and returns a count that becomes the event tag.
        long count = IMMessageDb.getInstance(HSingApplication.getInstance()).loadHistory(0,
                pageIndex, 20, timestamp, dbMessages);

        ArrayList<IMMessage> fullList = new ArrayList<IMMessage>();
        if (dbMessages != null && dbMessages.size() > 0) {
            // Walking backwards while inserting at the front keeps database order, and
            // fullList.get(0) is then the message that follows currMsg. For messages at 10:00,
            // 10:05 and 10:20 the result is date, 10:00, 10:05, date, 10:20, because each header
            // carries the later message's time.
            for (int i = dbMessages.size() - 1; i >= 0; i--) {
                IMMessage currMsg = dbMessages.get(i);
                currMsg.setItemViewType();
                if (fullList.size() > 0) {
                    IMMessage prevMsg = fullList.get(0);
                    // insert a date item where messages are ten minutes or more apart
                    if (prevMsg.timestamp - currMsg.timestamp >= 600000L) {
                        IMMessage msg = new IMMessage();
                        msg.mItemViewType = 6;
                        msg.body = DateFormatUtils.formatRecentLongDate(HSingApplication.getInstance(), prevMsg.timestamp);
                        fullList.add(0, msg);
                    }
                }
                fullList.add(0, currMsg);
            }
            // The list always opens with a date item for its first message.
            IMMessage msg = new IMMessage();
            msg.mItemViewType = 6;
            msg.body = DateFormatUtils.formatRecentLongDate(HSingApplication.getInstance(), fullList.get(0).timestamp);
            fullList.add(0, msg);

            event.cacheHit = true;
            event.response = fullList;
            event.tag = count;
        } else {
            // An empty page sets success and leaves cacheHit, response and tag unset.
            event.success = true;
        }

        // When delayed, the loader's thread sleeps 500 ms before posting.
        if (delayed) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        EventDispatcher.getInstance().post(event);
    }
}
