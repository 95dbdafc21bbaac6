/*
 * Caches user profiles in the "user_info" table of the shared database, one row looked up per uid.
 * hasUser and getUserInfo read by uid, while insertUserInfo, updateUserInfo and updateFansNum
 * write. toContentValues and cursorToUserInfo map between UserInfo fields and columns. Every
 * public data method is synchronized on the single instance and returns -1, false or null when the
 * handle is null or closed. No method here combines insert and update, so a caller must pick one,
 * for example by calling hasUser first.
 */
package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.AppLog;

public class UserInfoDao {

	private SQLiteDatabase db;
	private Context context;
	private static UserInfoDao instance;
	
	/**
	 * Double-checked locking; the context from the first call is the one kept for the life of the
	 * instance.
	 */
	public static UserInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (UserInfoDao.class) {
				if (instance == null) {
					instance = new UserInfoDao(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * After this, the next getInstance creates a new DAO, which reads the database handle again.
	 */
	public void clearInstance() {
		instance = null;
	}
	
	private UserInfoDao(Context context) {
		this.context = context;
		db = DbHelperManager.getInstance(this.context).getGlobalDb();
	}

	public synchronized  boolean hasUser(int uid) {
		if (db != null && db.isOpen()) {
			Cursor cursor = null;
			try {
				StringBuffer sb = new StringBuffer();
				// Selects only the uid column, since existence is all that is tested.
				sb.append("select ").append("uid")
						.append(" from ").append("user_info")
						.append(" where ").append("uid")
						.append(" =?");
				cursor = db.rawQuery(sb.toString(),
						new String[] { String.valueOf(uid) });
				if (cursor != null && cursor.moveToFirst()) {
					return true;
				}
			} catch (Exception e) {
				AppLog.warnIfNotNull("DB", e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}

	public synchronized UserInfo getUserInfo(int uid) {
		if (db != null && db.isOpen()) {
			Cursor cursor = null;
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("select * from ").append("user_info")
						.append(" where ").append("uid")
						.append(" =?");
				cursor = db.rawQuery(sb.toString(),
						new String[] { String.valueOf(uid) });
				// Only the first matching row is mapped. A query error is logged and gives null,
				// the same result as no match.
				if (cursor != null && cursor.moveToFirst()) {
					UserInfo info = cursorToUserInfo(cursor);
					return info;
				}
			} catch (Exception e) {
				AppLog.warnIfNotNull("DB", e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	public synchronized long insertUserInfo(UserInfo info) {
		if (db != null && db.isOpen() && info != null) {
			// modify is set on the caller's object itself, so the caller sees the new timestamp.
			info.modify = System.currentTimeMillis();
			ContentValues values = toContentValues(info);
			// Returns the new row id. Both a failed insert and an unavailable database give -1, so
			// callers cannot tell the two apart.
			return db.insert("user_info", null, values);
		}

		return -1;
	}

	public synchronized int updateUserInfo(UserInfo info) {
		if (db != null && db.isOpen() && info != null) {
			info.modify = System.currentTimeMillis();
			ContentValues values = toContentValues(info);
			// uid is removed because it is the match key. Every other column, modify included, is
			// overwritten, so fields left at their defaults on info replace the stored values.
			values.remove("uid");
			// Returns the number of rows changed. When no row has this uid it returns 0 and
			// nothing is inserted.
			return db.update("user_info", values, "uid=?",
					new String[] { String.valueOf(info.uid) });
		}
		return -1;
	}
	
	/**
	 * Writes only the fansNum column and, unlike updateUserInfo, leaves modify unchanged.
	 */
	public synchronized int updateFansNum(int uid, int fansNum) {
		if (db != null && db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put("fansNum", fansNum);
			return db.update("user_info", cv, "uid=?",
					new String[] { String.valueOf(uid) });
		}
		return -1;
	}

	private ContentValues toContentValues(UserInfo info) {
		ContentValues values = new ContentValues();
		values.put("uid", info.uid);
		values.put("mobile", info.mobile);
		values.put("sex", info.sex);
		values.put("nick", info.nick);
		values.put("sign", info.sign);
		values.put("birthday", info.birthday);
		values.put("country", info.country);
		values.put("zone", info.zone);
		values.put("singerTitle", info.singerTitle);
		values.put("singerTitleLv", info.singerTitleLv);
		values.put("singerLv", info.singerLv);
		values.put("richLv", info.richLv);
		values.put("headImg", info.headImg);
		values.put("fansNum", info.fansNum);
		values.put("singerExp", info.singerExp);
		values.put("flowerCount", info.flowerCount);
		values.put("charm_value", info.charmValue);
		// Stores whatever string getRecentMedals produces; cursorToUserInfo reads it back through
		// setRecentMedals, so the two must agree on its form.
		values.put("recent_medals", info.getRecentMedals());
		values.put("music_amount", info.musicAmount);
		values.put("isvip", info.mIsVip);
		// The VIP times are stored as long values and read back with getLong, so no precision is
		// lost.
		values.put("vip_begin_time", info.mVipBeginTime);
		values.put("vip_end_time", info.mVipEndTime);
		values.put("vip_exp", info.mVipExp);
		values.put("vip_level", info.mVipLevel);
		values.put("modify", info.modify);
		return values;
	}

	private UserInfo cursorToUserInfo(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			UserInfo info = new UserInfo();
			info.uid = cursor.getInt(cursor.getColumnIndex("uid"));
			info.mobile = cursor.getString(cursor
					.getColumnIndex("mobile"));
			info.sex = cursor.getInt(cursor.getColumnIndex("sex"));
			info.nick = cursor.getString(cursor
					.getColumnIndex("nick"));
			info.sign = cursor.getString(cursor
					.getColumnIndex("sign"));
			info.birthday = cursor.getString(cursor
					.getColumnIndex("birthday"));
			info.country = cursor.getString(cursor
					.getColumnIndex("country"));
			info.zone = cursor.getString(cursor
					.getColumnIndex("zone"));
			info.singerTitle = cursor.getString(cursor
					.getColumnIndex("singerTitle"));
			info.singerTitleLv = cursor.getInt(cursor
					.getColumnIndex("singerTitleLv"));
			info.singerLv = cursor.getInt(cursor
					.getColumnIndex("singerLv"));
			info.richLv = cursor.getInt(cursor
					.getColumnIndex("richLv"));
			info.headImg = cursor.getString(cursor
					.getColumnIndex("headImg"));
			info.fansNum = cursor.getInt(cursor
					.getColumnIndex("fansNum"));
			info.singerExp = cursor.getInt(cursor
					.getColumnIndex("singerExp"));
			info.flowerCount = cursor.getInt(cursor
					.getColumnIndex("flowerCount"));
			info.charmValue = cursor.getInt(cursor
					.getColumnIndex("charm_value"));
			String medals = cursor.getString(cursor
					.getColumnIndex("recent_medals"));
			// The stored string is passed to setRecentMedals and its return value is assigned to
			// recentMedals.
			info.recentMedals = info.setRecentMedals(medals);
			info.musicAmount = cursor.getInt(cursor
					.getColumnIndex("music_amount"));
			info.mIsVip = cursor.getInt(cursor.getColumnIndex("isvip"));
			info.mVipLevel = cursor.getInt(cursor.getColumnIndex("vip_level"));
			info.mVipBeginTime = cursor.getLong(cursor.getColumnIndex("vip_begin_time"));
			info.mVipEndTime = cursor.getLong(cursor.getColumnIndex("vip_end_time"));
			info.mVipExp = cursor.getInt(cursor.getColumnIndex("vip_exp"));
			// modify comes back exactly as the last insert or full update stamped it; a fans-only
			// update does not move it.
			info.modify = cursor.getLong(cursor.getColumnIndex("modify"));
			return info;
		}
		return null;
	}
}
