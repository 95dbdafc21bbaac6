/*
 * Stores and reads a user's album photos in the "user_album" table of the shared database from
 * DbHelperManager, with each photo keyed by the pair of uid and photo id. toContentValues turns a
 * Photo into columns for writing and cursorToPhoto turns a row back into a Photo, so both must
 * name the same columns. Every public method is synchronized on the single instance and first
 * checks that the database handle is non-null and open; if not, it returns -1, false or null, or
 * does nothing. savePhotos uses hasPhoto and insertPhoto so that only photos not already stored
 * are added.
 */
package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.AppLog;

import java.util.ArrayList;

public class PhotoDao {

	private SQLiteDatabase db;

	private static PhotoDao instance;

	/**
	 * Double-checked locking creates one instance on the first call; later calls return that
	 * instance and ignore the context passed in.
	 */
	public static PhotoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (PhotoDao.class) {
				if (instance == null) {
					instance = new PhotoDao(context);
				}
			}
		}

		return instance;
	}

	private PhotoDao(Context context) {
		// The handle is fetched once here, so this DAO keeps whatever database object the manager
		// returned when it was built.
		db = DbHelperManager.getInstance(context).getGlobalDb();
	}

	public synchronized long insertPhoto(Photo photo) {
		if (db != null && db.isOpen() && photo != null) {
			// Stamps modify with the current time in milliseconds on the caller's own Photo object
			// before the row is built.
			photo.modify = System.currentTimeMillis();
			ContentValues values = toContentValues(photo);
			// Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert
			// fails, the same value returned when the database is unavailable.
			return db.insert("user_album", null, values);
		}
		return -1;
	}

	public synchronized int deletePhoto(int uid, int photoId) {
		if (db != null && db.isOpen()) {
			// Returns the number of rows removed, which is 0 when no row matches both uid and id.
			return db.delete("user_album", "uid=? and id=?",
					new String[] { String.valueOf(uid),
							String.valueOf(photoId) });
		}
		return -1;
	}

	private ContentValues toContentValues(Photo photo) {
		ContentValues values = new ContentValues();
		values.put("id", photo.id);
		values.put("uid", photo.uid);
		values.put("path", photo.path);
		values.put("delete_at", photo.delete_at);
		values.put("create_at", photo.create_at);
		values.put("modify", photo.modify);
		return values;
	}
	
	public synchronized void deletePhotosOfUser(int uid) {
		if (db != null && db.isOpen()) {
			db.delete("user_album", "uid=?", new String[] {String.valueOf(uid)});
		}
	}

	public synchronized ArrayList<Photo> getPhotosOfUser(int uid) {
		if (db != null && db.isOpen()) {
			ArrayList<Photo> list = new ArrayList<Photo>();
			Cursor cursor = null;
			try {
				cursor = db.query("user_album", null, "uid=?", 
						new String[] {String.valueOf(uid)}, null, null, "create_at asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Photo photo = cursorToPhoto(cursor);
						if (photo != null) {
							list.add(photo);
						}
					}
				}
			} catch (Exception e) {
				AppLog.warnIfNotNull("DB", e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// An empty result is returned as null rather than an empty list, so callers must check
			// for null. This includes a result left empty by a caught exception.
			return list.size() == 0 ? null : list;
		}
		return null;
	}

	private Photo cursorToPhoto(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int uid = cursor.getInt(cursor.getColumnIndex("uid"));
			String path = cursor.getString(cursor.getColumnIndex("path"));
			long deleteAt = cursor.getLong(cursor.getColumnIndex("delete_at"));
			long createAt = cursor.getLong(cursor.getColumnIndex("create_at"));
			long modify = cursor.getLong(cursor.getColumnIndex("modify"));
			
			Photo photo = new Photo();
			photo.id = id;
			photo.uid = uid;
			photo.path = path;
			photo.delete_at = deleteAt;
			photo.create_at = createAt;
			photo.modify = modify;
			return photo;
		}
		return null;
	}

	public synchronized boolean hasPhoto(int uid, int photoId) {
		if (db != null && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.query("user_album", null, "uid=? and id=?", 
						new String[] {String.valueOf(uid), String.valueOf(photoId)}, null, null, null);
				// Any row matching the pair counts as present; no column is read.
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

	public synchronized void savePhotos(int uid, ArrayList<Photo> photos) {
		if (db != null && db.isOpen()) {
			// hasPhoto and insertPhoto are synchronized on this same instance, and Java lets the
			// thread re-enter that lock. Each lookup uses the photo's own uid and id.
			for (Photo photo : photos) {
				if (!hasPhoto(photo.uid, photo.id)) {
					insertPhoto(photo);
				}
			}
		}
	}
}
