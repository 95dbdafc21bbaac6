package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.FriendManager;

import java.util.ArrayList;

/**
 * The message centre's rows, in the "session" table of the user database: one row for each chat
 * partner and one for each notice type 96-103 (97 fans, 98 clan, 99 the "say hi" box, 101
 * comments, 102 gifts, 103 likes, follows and choruses). A chat with someone the user neither
 * follows nor befriends is a "hi" row (is_hi 1): it is listed inside the 99 box, whose row sums
 * up the hi rows.
 */
public class SessionStore {

	private static final int TYPE_HI_BOX = 99;

	private static SessionStore instance;
	private SQLiteDatabase db;

	private SessionStore(Context context) {
		this.db = DbHelperManager.getInstance(context).getUserDb();
	}

	/**
	 * The context is used only when the first instance is built.
	 */
	public static SessionStore getInstance(Context context) {
		if (instance == null) {
			synchronized (SessionStore.class) {
				if (instance == null) {
					instance = new SessionStore(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Drops the instance; the database handle stays DbHelperManager's.
	 */
	public void release() {
		instance = null;
		db = null;
	}

	private boolean isDbOpen() {
		return db != null && db.isOpen();
	}

	private static boolean isNotice(int type) {
		return type >= 96 && type <= 103;
	}

	/**
	 * Adds the item to its row, making the row when there is none: name, body, time and type take
	 * the item's values, and the unread count goes up by one unless the current user spoke. A new
	 * chat row from someone the user neither follows nor befriends is a hi row. Returns true only
	 * when the row is a hi row, so the caller updates the 99 box; the box itself returns false.
	 */
	public synchronized boolean save(SessionItem item) {
		if (!isDbOpen()) {
			return false;
		}
		boolean fromMe = item.mSpeakUid == HSingApplication.getInstance().getUid();
		Cursor cursor = null;
		try {
			if (isNotice(item.mType)) {
				cursor = db.query("session", null, "type = ?", new String[] { String.valueOf(item.mType) },
						null, null, null);
			} else {
				cursor = db.query("session", null, "uid = ? AND (type < 96 OR type > 103)",
						new String[] { String.valueOf(item.mUid) }, null, null, null);
			}
			ContentValues values = new ContentValues();
			values.put("type", item.mType);
			values.put("name", item.mName);
			values.put("uid", item.mUid);
			values.put("timestamp", item.mTime);
			values.put("body", item.mBody);
			values.put("sperk_uid", item.mSpeakUid);
			boolean hi;
			if (cursor.moveToFirst()) {
				SessionItem row = toSessionItem(cursor);
				hi = row.mIsHi == 1;
				values.put("unread_count", row.mUnReadCount + (fromMe ? 0 : 1));
				db.update("session", values, "_id = ?", new String[] { String.valueOf(row.mId) });
			} else {
				hi = !isNotice(item.mType) && !fromMe && !FriendManager.getInstance().isFocused(item.mUid)
						&& !FriendManager.getInstance().isFriend(item.mUid);
				values.put("unread_count", fromMe ? 0 : 1);
				values.put("is_hi", hi ? 1 : 0);
				db.insert("session", null, values);
			}
			return hi;
		} catch (Exception e) {
			AppLog.warnIfNotNull("DB", e.toString());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The rows of the message centre, newest first: notices, the 99 box and the chats that are not
	 * hi rows.
	 */
	public ArrayList<SessionItem> getNormalSessions() {
		return query("is_hi IS NULL OR is_hi = 0", null);
	}

	/**
	 * The hi rows, newest first.
	 */
	public ArrayList<SessionItem> getHiSessions() {
		return query("is_hi = 1", null);
	}

	public int getHiUnreadTotal() {
		return sumUnread("is_hi = 1");
	}

	/**
	 * Unread messages of the message centre's rows; hi rows count through the 99 box.
	 */
	public int getTotalUnread() {
		return sumUnread("is_hi IS NULL OR is_hi = 0");
	}

	/**
	 * The newest hi row, or the newest other row; null when there is none.
	 */
	public SessionItem getLatestSession(boolean hi) {
		ArrayList<SessionItem> list = hi ? getHiSessions() : getNormalSessions();
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized void updateUnreadCount(int sessionId, int count) {
		if (!isDbOpen()) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("unread_count", count);
		db.update("session", values, "_id = ?", new String[] { String.valueOf(sessionId) });
	}

	public synchronized void deleteById(int sessionId) {
		if (isDbOpen()) {
			db.delete("session", "_id = ?", new String[] { String.valueOf(sessionId) });
		}
	}

	/**
	 * Marks the chat row with uid as a hi row (hi true after the user followed its partner: the
	 * row leaves the hi box) or as one. Returns the row's id, 0 when there is none.
	 */
	public synchronized int setHiFlag(int uid, boolean focused) {
		if (!isDbOpen()) {
			return 0;
		}
		ArrayList<SessionItem> rows = query("uid = ? AND (type < 96 OR type > 103)",
				new String[] { String.valueOf(uid) });
		if (rows.isEmpty()) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put("is_hi", focused ? 0 : 1);
		db.update("session", values, "_id = ?", new String[] { String.valueOf(rows.get(0).mId) });
		return rows.get(0).mId;
	}

	/**
	 * Rebuilds the 99 box after the hi row sessionId (0: any) changed or went: it shows the newest
	 * hi message as "name: body" with the unread total of the hi rows, and goes when no hi row is
	 * left.
	 */
	public synchronized void refreshSystemSession(int sessionId) {
		if (!isDbOpen()) {
			return;
		}
		ArrayList<SessionItem> hiRows = getHiSessions();
		if (hiRows.isEmpty()) {
			db.delete("session", "type = ?", new String[] { String.valueOf(TYPE_HI_BOX) });
			return;
		}
		SessionItem latest = hiRows.get(0);
		ContentValues values = new ContentValues();
		values.put("type", TYPE_HI_BOX);
		values.put("name", latest.mName);
		values.put("uid", latest.mUid);
		values.put("timestamp", latest.mTime);
		values.put("body", latest.mName + ": " + latest.mBody);
		values.put("sperk_uid", 0);
		values.put("unread_count", getHiUnreadTotal());
		values.put("is_hi", 0);
		if (db.update("session", values, "type = ?", new String[] { String.valueOf(TYPE_HI_BOX) }) == 0) {
			db.insert("session", null, values);
		}
	}

	/**
	 * The chat row with uid shows its newest remaining message, or an empty text when none is left.
	 */
	public synchronized void refreshChatSession(int uid) {
		if (!isDbOpen()) {
			return;
		}
		IMMessage latest = IMMessageDb.getInstance(HSingApplication.getInstance()).findLatest(uid);
		ContentValues values = new ContentValues();
		values.put("body", latest == null ? "" : latest.displayBody());
		if (latest != null) {
			values.put("timestamp", latest.timestamp);
		}
		db.update("session", values, "uid = ? AND (type < 96 OR type > 103)", new String[] { String.valueOf(uid) });
	}

	/**
	 * The notice row of the message's type shows the newest notice left of that type.
	 */
	public synchronized void refreshMessageSession(MessageItem message) {
		if (!isDbOpen()) {
			return;
		}
		MessageItem latest = AlbumCache.getInstance(HSingApplication.getInstance()).findLatest(message.mType);
		ContentValues values = new ContentValues();
		values.put("body", latest == null ? "" : latest.mBody);
		if (latest != null) {
			values.put("name", latest.mName);
			values.put("timestamp", latest.mTime);
		}
		db.update("session", values, "type = ?", new String[] { String.valueOf(message.mType) });
	}

	/**
	 * The clan row (98) shows the newest clan message; it is made when there is none yet.
	 */
	public synchronized void refreshClanSession() {
		if (!isDbOpen()) {
			return;
		}
		ClanMsgItem latest = ClanMsgDbHelper.getInstance(HSingApplication.getInstance()).getLatestItem();
		if (latest == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("type", 98);
		values.put("name", latest.mName);
		values.put("uid", latest.mUid);
		values.put("timestamp", latest.mTime);
		values.put("body", latest.mBody);
		if (db.update("session", values, "type = 98", null) == 0) {
			values.put("unread_count", 1);
			values.put("is_hi", 0);
			db.insert("session", null, values);
		}
	}

	private ArrayList<SessionItem> query(String selection, String[] args) {
		ArrayList<SessionItem> list = new ArrayList<SessionItem>();
		if (!isDbOpen()) {
			return list;
		}
		Cursor cursor = null;
		try {
			cursor = db.query("session", null, selection, args, null, null, "CAST(timestamp AS INTEGER) DESC");
			while (cursor.moveToNext()) {
				list.add(toSessionItem(cursor));
			}
		} catch (Exception e) {
			AppLog.warnIfNotNull("DB", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private int sumUnread(String selection) {
		int total = 0;
		for (SessionItem item : query(selection, null)) {
			total += item.mUnReadCount;
		}
		return total;
	}

	private static SessionItem toSessionItem(Cursor cursor) {
		SessionItem item = new SessionItem();
		item.mId = cursor.getInt(cursor.getColumnIndex("_id"));
		item.mType = cursor.getInt(cursor.getColumnIndex("type"));
		item.mName = cursor.getString(cursor.getColumnIndex("name"));
		item.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
		item.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
		item.mBody = cursor.getString(cursor.getColumnIndex("body"));
		item.mSpeakUid = cursor.getInt(cursor.getColumnIndex("sperk_uid"));
		item.mUnReadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
		item.mIsHi = cursor.getInt(cursor.getColumnIndex("is_hi"));
		return item;
	}
}
