/*
 * Keeps one shared helper over the global database from DbHelperManager and maps GTAccount objects
 * to and from rows of the "account" table. Writes build their column values with toContentValues,
 * and reads turn a positioned cursor row back into an account with cursorToAccount. Each public
 * data method first calls isDbOpen and returns -1, 0 or null when the database is unavailable. The
 * data methods are synchronized, so calls through one instance run one at a time.
 */
package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.utils.AppLog;

public class AccountDbHelper {
	private final String tag = "AccountDbHelper";
	/**
	 * Created lazily by getInstance; release clears it so the next getInstance builds a new
	 * helper.
	 */
	private static AccountDbHelper instance;
	/**
	 * Taken from DbHelperManager once at construction and never closed here.
	 */
	private SQLiteDatabase db;

	private AccountDbHelper(Context context) {
		db = DbHelperManager.getInstance(context).getGlobalDb();
	}

	/**
	 * Get instance of this class.
	 * 
	 * @param context
	 *            The context of calling task.
	 */
	public static AccountDbHelper getInstance(Context context) {
		// The outer check skips locking once the helper exists, and the inner check stops two
		// racing threads from each creating one. The context is used only on first creation.
		if (instance == null) {
			synchronized (AccountDbHelper.class) {
				if (instance == null) {
					instance = new AccountDbHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Only the static reference is dropped; the database stays open and helpers already handed out
	 * keep working.
	 */
	public void release() {
		instance = null;
	}

	/**
	 * Add new account into DB.
	 * 
	 * @param item
	 *            The account.
	 * @return Return the row id if success.
	 */
	public synchronized long addAccount(GTAccount item) {
		if (!isDbOpen()) {
			// -1 matches SQLiteDatabase.insert's own failure value, so callers test one sentinel.
			return -1;
		}
		ContentValues values = toContentValues(item);
		return db.insert("account", null, values);
	}

	/**
	 * Update the stored account that has the same uid.
	 * 
	 * @param item
	 *            The account.
	 * @return Return effect update row number.
	 */
	public synchronized int updateAccount(GTAccount item) {
		if (!isDbOpen()) {
			return 0;
		}
		ContentValues values = toContentValues(item);
		// Rows are matched by the uid column using item.id. When no row has that uid, 0 is
		// returned and nothing is inserted.
		return db.update("account", values, "uid=?",
				new String[] { String.valueOf(item.id) });
	}

	/**
	 * clear the account password.
	 * 
	 * @param uid
	 *            The account uid.
	 * @return Return effect update row number.
	 */
	public synchronized int clearPassword(int uid) {
		AppLog.info(tag, "clear password uid " + uid);
		if (!isDbOpen()) {
			return 0;
		}

		ContentValues values = new ContentValues();
		// Stores an empty string rather than null, and the other columns of the row are kept.
		values.put("password", "");
		return db.update("account", values, "uid=?",
				new String[] { String.valueOf(uid) });
	}

	private ContentValues toContentValues(GTAccount item) {
		ContentValues result = new ContentValues();
		// The uid column comes from item.id, so updateAccount rewrites uid with the same value it
		// matched on.
		result.put("uid", item.id);
		result.put("country_code", item.countryCode);
		result.put("number", item.number);
		result.put("password", item.password);
		result.put("login_timestamp", item.loginTimestamp);
		result.put("login_type", item.loginType);
		return result;
	}

	private GTAccount cursorToAccount(Cursor cursor) {
		GTAccount item = null;
		if (cursor != null && !cursor.isClosed()) {
			// Reads whatever row the cursor currently points at, so the caller must have moved it
			// onto a row first.
			int index = cursor.getColumnIndex("uid");
			int uid = cursor.getInt(index);
			index = cursor.getColumnIndex("country_code");
			int countCode = cursor.getInt(index);
			index = cursor.getColumnIndex("number");
			String number = cursor.getString(index);
			index = cursor.getColumnIndex("password");
			String password = cursor.getString(index);
			index = cursor.getColumnIndex("login_timestamp");
			long timestamp = cursor.getLong(index);
			index = cursor.getColumnIndex("login_type");
			int loginType = cursor.getInt(index);

			item = new GTAccount();
			item.id = uid;
			item.countryCode = countCode;
			item.number = number;
			item.password = password;
			item.loginTimestamp = timestamp;
			item.loginType = loginType;
		}

		return item;
	}

	/**
	 * Get the account item by uid.
	 * 
	 * @param uid
	 *            uid of account.
	 * @return Return The account.
	 */
	public synchronized GTAccount getAccountByUid(int uid) {
		if (!isDbOpen()) {
			return null;
		}

		final StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append("account").append(" where ")
				.append("uid").append(" =?");
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(uid) });
		if (cursor == null) {
			return null;
		}

		GTAccount item = null;
		if (cursor.getCount() < 1) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
			return item;
		}

		// moveToNext from the before-first position lands on the first row, so if several rows
		// share a uid only the first is returned.
		cursor.moveToNext();
		item = cursorToAccount(cursor);

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return item;
	}

	/**
	 * Get the latest account by timestamp.
	 * 
	 * @return Return The account.
	 */
	public synchronized GTAccount getLatestAccount() {
		if (!isDbOpen()) {
			return null;
		}

		final StringBuffer sql = new StringBuffer();
		// Descending order with limit 1 picks the highest login_timestamp; with rows at 100 and
		// 250, the row at 250 is returned.
		sql.append("select * from ").append("account").append(" order by ")
				.append("login_timestamp").append(" desc limit 1");
		Cursor cursor = null;
		GTAccount item = null;
		try {
			cursor = db.rawQuery(sql.toString(), new String[] {});
			if (cursor == null) {
				return item;
			}

			if (cursor.getCount() < 1) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
				return item;
			}

			cursor.moveToNext();
			item = cursorToAccount(cursor);
		} catch (Exception e) {
			// A query failure is logged and null is returned, while finally closes the cursor on
			// every path, including the early returns.
			AppLog.warnIfNotNull("DB", e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return item;
	}

	private boolean isDbOpen() {
		boolean result = false;
		if (db != null && db.isOpen()) {
			result = true;
		}
		if (!result) {
			// Logs the warning on every call that finds the database unavailable.
			AppLog.warnIfNotNull(tag, "db is not available.");
		}
		return result;
	}
}
