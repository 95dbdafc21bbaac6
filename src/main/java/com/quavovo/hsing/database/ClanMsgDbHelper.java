package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.utils.AppLog;

import java.util.ArrayList;

/**
 * Singleton over the per-user database from DbHelperManager. Writes are synchronized on the
 * instance.
 */
public class ClanMsgDbHelper {
	private static ClanMsgDbHelper instance;
	private SQLiteDatabase db;

	public static ClanMsgDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (ClanMsgDbHelper.class) {
				if (instance == null) {
					instance = new ClanMsgDbHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * This closes the user database as well as dropping the instance. Calls through an old
	 * reference then return early because db is null.
	 */
	public void release() {
		instance = null;
		if (db != null) {
			db.close();
			db = null;
		}

	}

	private ClanMsgDbHelper(Context context) {
		DbHelperManager dbManager = DbHelperManager.getInstance(context);
		this.db = dbManager.getUserDb();
	}

	private ContentValues toContentValues(ClanMsgItem item) {
		final ContentValues values = new ContentValues();
		values.put("type", item.mType);
		values.put("name", item.mName);
		values.put("uid", item.mUid);
		values.put("body", item.mBody);
		values.put("timestamp", item.mTime);
		// Read state is stored as 1 for read and 2 for unread. cursorToItem treats any value other
		// than 1 as unread.
		values.put("is_read", item.mIsRead ? 1 : 2);
		values.put("subtype", item.mSubType);
		values.put("clan_name", item.mClanName);
		values.put("clan_id", item.mClanId);
		values.put("reason", item.mReason);
		values.put("head_img", item.mHeadImg);
		values.put("answer", item.mAnswer);
		return values;
	}

	private ClanMsgItem cursorToItem(Cursor cursor) {
		ClanMsgItem item = new ClanMsgItem();
		// Every column read below must be present in the cursor. The queries in this class select
		// all columns.
		int index = cursor.getColumnIndex("_id");
		item.mId = cursor.getInt(index);
		index = cursor.getColumnIndex("type");
		item.mType = cursor.getInt(index);
		index = cursor.getColumnIndex("name");
		item.mName = cursor.getString(index);
		index = cursor.getColumnIndex("uid");
		item.mUid = cursor.getInt(index);
		index = cursor.getColumnIndex("body");
		item.mBody = cursor.getString(index);
		index = cursor.getColumnIndex("timestamp");
		item.mTime = cursor.getLong(index);
		index = cursor.getColumnIndex("is_read");
		item.mIsRead = (cursor.getInt(index) == 1);
		index = cursor.getColumnIndex("subtype");
		item.mSubType = cursor.getInt(index);
		index = cursor.getColumnIndex("clan_name");
		item.mClanName = cursor.getString(index);
		index = cursor.getColumnIndex("clan_id");
		item.mClanId = cursor.getInt(index);
		index = cursor.getColumnIndex("reason");
		item.mReason = cursor.getString(index);
		index = cursor.getColumnIndex("head_img");
		item.mHeadImg = cursor.getString(index);
		index = cursor.getColumnIndex("answer");
		item.mAnswer = cursor.getString(index);
		return item;
	}

	/**
	 * delete from the clanmsg table by msg id
	 * 
	 * @param item
	 *            the item of ClanMsgItem
	 */
	public synchronized void deleteItem(ClanMsgItem item) {
		if (null == db || !db.isOpen()) {
			return;
		}
		db.delete("clanmsg", "_id =? ", new String[] { String.valueOf(item.mId) });
	}

	/**
	 * delete all items from the clanmsg table
	 */
	public synchronized void deleteAll() {
		if (null == db || !db.isOpen()) {
			return;
		}
		db.delete("clanmsg", null, null);
	}

	public synchronized void updateItem(ClanMsgItem item) {
		if (null == db || !db.isOpen()) {
			return;
		}
		ContentValues values = toContentValues(item);
		db.update("clanmsg", values, "_id=? ", new String[] { String.valueOf(item.mId) });
	}

	public synchronized void saveItem(ClanMsgItem item) {
		if (null == db || !db.isOpen()) {
			return;
		}

		// hasUid looks for the uid in any row, not only rows of the same clan. Only a row whose
		// answer is still NULL is replaced, so an answered request from that clan stays and the
		// new one is inserted beside it.
		ContentValues values = toContentValues(item);
		// subtype 1 with a known uid replaces the unanswered row of the same clan and uid; otherwise a new row is inserted
		if (!hasUid(item.mUid) || item.mSubType != 1 || db.update("clanmsg", values, "subtype=? AND clan_id=? AND uid=? AND answer IS NULL ", new String[] { String.valueOf(item.mSubType), String.valueOf(item.mClanId), String.valueOf(item.mUid) }) <= 0) {
			db.insert("clanmsg", null, values);
		}
	}

	/**
	 * whether has the item that uid is the given uid
	 * 
	 * @param uid
	 *            request uid
	 * @return return true , if be found
	 */
	public boolean hasUid(int uid) {
		// Any query failure, including a null database, is logged and counts as not found.
		Cursor cursor = null;
		boolean result;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select ").append("uid").append(" from ").append("clanmsg").append(" where ").append("uid").append(" =?");
			cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(uid) });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				result = true;
				// The cursor is closed early here. The finally block then skips it because it is
				// already closed.
				cursor.close();
			} else {
				result = false;
			}

		} catch (Exception e) {
			Log.v("DB", e.toString());
			result = false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	private static final int LIST_NUM_EVERYTIME = 20;

	/**
	 * list up to 20 items, newest first, with an id below the given id (all ids when id is not positive)
	 * 
	 * @return the items, or null if the db is not available or the query failed
	 */
	public ArrayList<ClanMsgItem> listItemsBefore(int id) {
		if (null == db || !db.isOpen()) {
			return null;
		}
		Cursor cursor = null;
		ArrayList<ClanMsgItem> list = null;
		try {
			String[] args = null;
			String where = null;
			// With an id of 0 or below there is no _id filter, so the newest rows of the whole
			// table are listed.
			if (id > 0) {
				where = "_id < ? ";
				args = new String[] { String.valueOf(id) };
			}
			String querylimit = String.valueOf(LIST_NUM_EVERYTIME);
			cursor = db.query("clanmsg", null, where, args, null, null, "timestamp DESC ", querylimit);

			if (cursor == null) {
				return null;
			}
			list = new ArrayList<ClanMsgItem>();
			while (cursor.moveToNext()) {
				ClanMsgItem item = cursorToItem(cursor);
				list.add(item);
			}
		} catch (Exception e) {
			AppLog.warnIfNotNull("DB", e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * get the latest clan msg item in db order by time
	 * 
	 * @return return the latest clan message item, or null if there is none
	 * */
	public ClanMsgItem getLatestItem() {
		if (null == db || !db.isOpen()) {
			return null;
		}
		Cursor cursor = null;
		ClanMsgItem item = null;
		try {
			cursor = db.query("clanmsg", null, null, null, null, null, "timestamp DESC ", "1");
			// On a fresh cursor, moveToNext goes to the first row. It returns false for an empty
			// table, which leaves item null.
			if (cursor != null && cursor.moveToNext()) {
				item = cursorToItem(cursor);
			}

		} catch (Exception e) {
			AppLog.warnIfNotNull("DB", e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return item;
	}
}
