/*
 * Stores and reads chat messages in the "message" table of the user database, which is fetched
 * once from DbHelperManager when the single shared instance is built. Writes go through
 * toContentValues and reads go through toMessage; the two map the same IMMessage fields to columns
 * and back. Most operations first call isDbOpen and return a sentinel (-1, 0, null or the
 * unchanged id) when the handle is missing or closed. release only drops the shared reference, so
 * the next getInstance builds a new object with a freshly fetched handle.
 */
package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.utils.AppLog;

import java.util.ArrayList;

public class IMMessageDb {
	private SQLiteDatabase db;
	private static IMMessageDb instance = null;

	/**
	 * Lazily creates the shared instance, using double-checked locking on the class object. The
	 * context is only used while no instance exists.
	 */
	public static IMMessageDb getInstance(Context context) {
		if (instance == null) {
			synchronized (IMMessageDb.class) {
				if (instance == null) {
					instance = new IMMessageDb(context);
				}
			}
		}
		return instance;
	}

	public void release() {
		instance = null;
	}

	private IMMessageDb(Context context) {
		db = DbHelperManager.getInstance(context).getUserDb();
	}

	/**
	 * Sets every row whose status is 7 to status 6 in a single update.
	 */
	public void resetStatus() {
		ContentValues values = new ContentValues();
		values.put("status", 6);
		db.update("message", values, "status"
				+ "=?", new String[] { String.valueOf(7) });
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure. It also returns
	 * -1 when the database is closed and 0 for a null message.
	 */
	public long insert(final IMMessage imm) {
		long result = -1;
		if (!isDbOpen()) {
			return result;
		}

		if (imm == null) {
			AppLog.debug("IMMessageDbHelper", "insert imm null.");
			return 0;
		}
		AppLog.debug("IMMessageDbHelper", "insert imm " + imm.toString());
		ContentValues values = IMMessageDb.toContentValues(imm);
		result = db.insert("message", null, values);
		return result;
	}

	public int updateStatus(final long id, final int status) {
		int count = 0;
		if (!isDbOpen()) {
			return count;
		}
		ContentValues values = new ContentValues();
		values.put("status", status);
		count = db.update("message", values,
				"_id" + "=?", new String[] { String.valueOf(id) });
		return count;
	}

	/**
	 * Only rows for the given opposite_id whose read value is currently 2 are set to 1; rows with
	 * any other read value are left alone. Returns the number of rows changed.
	 */
	public int markAsRead(final int uid) {
		int count = 0;
		if (!isDbOpen()) {
			return count;
		}
		ContentValues values = new ContentValues();
		values.put("read", 1);
		count = db.update(
				"message",
				values,
				"opposite_id" + "=? and " + "read"
						+ "=?",
				new String[] { String.valueOf(uid),
						String.valueOf(2) });
		return count;
	}

	/**
	 * _id is not put, so the database assigns it on insert. deprecated is written as 1 when true
	 * and as SQL NULL when false, which toMessage reads back as false.
	 */
	public static ContentValues toContentValues(final IMMessage imm) {
		ContentValues values = new ContentValues();

		values.put("group_id", imm.groupId);
		values.put("opposite_id", imm.oppositeId);
		values.put("speak_id", imm.speakerId);
		values.put("speak_name", imm.speakerName);
		values.put("type", imm.type);
		values.put("status", imm.status);
		values.put("body", imm.body);
		values.put("info", imm.info);
		values.put("filetag", imm.fileTag);
		values.put("duration", imm.duration);
		values.put("size", imm.size);
		values.put("read", imm.read);
		values.put("error_code", imm.errorCode);
		values.put("timestamp", imm.timestamp);
		values.put("deprecated", imm.deprecated ? 1 : null);

		return values;
	}

	/**
	 * Returns the newest message (largest timestamp) for this opposite_id whose type is not 39,
	 * limited to one row. Returns null when there is no such row, the database is closed or the
	 * query throws.
	 */
	public IMMessage findLatest(int uid) {
		IMMessage msg = null;
		Cursor cursor = null;
		if (!isDbOpen()) {
			return msg;
		}
		try {
			cursor = db.query("message", null,
					"type" + " !=? AND "
							+ "opposite_id" + " = ?",
					new String[] { String.valueOf(39),
							String.valueOf(uid) }, null, null,
					"timestamp" + " DESC ", " 1");
			// Moves from before-first onto the single row. On an empty cursor it stays put, and
			// toMessage returns null because getCount is 0.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
			}
			msg = toMessage(cursor);
		} catch (Exception e) {
			AppLog.warnIfNotNull("DB", e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return msg;
	}

	/**
	 * Reads whatever row the caller has positioned the cursor on, looking up columns by name so it
	 * fits both query and select * results. Returns null for a null or empty cursor.
	 */
	private IMMessage toMessage(Cursor cursor) {
		IMMessage msg = null;
		if (cursor != null && cursor.getCount() > 0) {
			int _id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			int gid = cursor.getInt(cursor.getColumnIndex("group_id"));
			int oppositeId = cursor.getInt(cursor
					.getColumnIndex("opposite_id"));
			int speakerId = cursor.getInt(cursor
					.getColumnIndex("speak_id"));
			String speakerName = cursor.getString(cursor
					.getColumnIndex("speak_name"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int status = cursor.getInt(cursor
					.getColumnIndex("status"));
			String body = cursor.getString(cursor
					.getColumnIndex("body"));
			long fileTag = cursor.getLong(cursor
					.getColumnIndex("filetag"));
			long duration = cursor.getLong(cursor
					.getColumnIndex("duration"));
			long size = cursor.getLong(cursor
					.getColumnIndex("size"));
			int read = cursor.getInt(cursor
					.getColumnIndex("read"));
			int errorcode = cursor.getInt(cursor
					.getColumnIndex("error_code"));
			long timestamp = cursor.getLong(cursor
					.getColumnIndex("timestamp"));
			int deprecated = cursor.getInt(cursor
					.getColumnIndex("deprecated"));
			String info = cursor.getString(cursor
					.getColumnIndex("info"));
			// Only a stored 1 counts as deprecated; NULL, 0 and any other value give false.
			boolean dep;
			if (deprecated == 1) {
				dep = true;
			} else {
				dep = false;
			}
			msg = new IMMessage();
			msg._id = _id;
			msg.groupId = gid;
			msg.oppositeId = oppositeId;
			msg.speakerId = speakerId;
			msg.speakerName = speakerName;
			msg.type = type;
			msg.status = status;
			msg.info = info;
			msg.body = body;
			msg.fileTag = fileTag;
			msg.duration = duration;
			msg.size = size;
			msg.read = read;
			msg.errorCode = errorcode;
			msg.timestamp = timestamp;
			msg.deprecated = dep;
		}
		return msg;
	}

	/**
	 * Returns the number of rows deleted for this opposite_id, or 0 when the database is closed.
	 */
	public int deleteByOpposite(final int uid) {
		int result = 0;
		if (!isDbOpen()) {
			return result;
		}
		result = db.delete("message", "opposite_id"
				+ "=?", new String[] { String.valueOf(uid) });
		return result;
	}

	public int deleteById(final long _id) {
		int result = 0;
		if (!isDbOpen()) {
			return result;
		}
		result = db.delete("message", "_id"
				+ "=?", new String[] { String.valueOf(_id) });
		return result;
	}

	/**
	 * Pages backwards through a conversation: a gid of 0 filters by opposite_id = uid, otherwise
	 * by group_id = gid and uid is ignored. The inner query takes the newest count rows below
	 * last_msg_id, and the outer query reorders them ascending. Example with ids 1..10 and count
	 * 3: last 0 loads 8,9,10 and returns 8; last 8 then loads 5,6,7 and returns 5.
	 */
	public long loadHistory(int gid, int uid, final int count, long last_msg_id, ArrayList<IMMessage> fillList) {
		long resultId = last_msg_id;
		if (!isDbOpen()) {
			return resultId;
		}

		Cursor cursor = null;
		try {
			if(0 == gid)
			{
				String id = "select * from ("
						+ "select * from " + "message"
						+ " where " + "("
						+ "opposite_id" + "=? "
						+ (last_msg_id <= 0 ? "" : " and " + "_id"
								+ "<" + last_msg_id) + ")" + " order by "
								+ "_id" + " desc" + " limit " + count 
						+ ") order by " + "_id" + " asc";
				cursor = db.rawQuery(id, new String []{String.valueOf(uid)});
			}
			else
			{
				String id = "select * from ("
						+ "select * from " + "message"
						+ " where " + "("
						+ "group_id" + "=? "
						+ (last_msg_id <= 0 ? "" : " and " + "_id"
								+ "<" + last_msg_id) + ")" + " order by "
								+ "_id" + " desc" + " limit " + count 
						+ ") order by " + "_id" + " asc";
				cursor = db.rawQuery(id, new String []{String.valueOf(gid)});
			}


			if (cursor == null) {
				return resultId;
			}
			if (fillList == null) {
				fillList = new ArrayList<IMMessage>();
			}
			// The list may already hold earlier pages, so start marks where this call's rows
			// begin.
			int start = fillList.size();
			while (cursor.moveToNext()) {
				fillList.add(toMessage(cursor));
			}
			// If nothing was added, last_msg_id is returned unchanged, so the caller sees no
			// progress.
			if (fillList == null || fillList.size() <= start) {
				return resultId;
			}
			// This reads the first element added by this call, which is the oldest loaded row.
			IMMessage msg = fillList.get(start);
			if (msg == null) {
				return resultId;
			}
			resultId = msg._id;
		} catch (Exception e) {
			AppLog.warnIfNotNull("DB", e.toString());
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return resultId;
	}

	/**
	 * Logs a warning whenever the handle is null or closed, and returns false in that case.
	 */
	private boolean isDbOpen() {
		boolean b = false;
		if (db != null && db.isOpen()) {
			b = true;
		}
		if (!b) {
			AppLog.warnIfNotNull("IMMessageDbHelper", "db is not available.");
		}
		return b;
	}
}
