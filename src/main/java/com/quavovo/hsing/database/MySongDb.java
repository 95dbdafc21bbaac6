/*
 * Keeps the user's songs in the "my_song" table, using the time_span column as the key that
 * identifies a song. save looks a song up by time_span, then either inserts it or updates the row
 * in place. toContentValues and toSong convert between MySong fields and columns. The database
 * handle comes from DbHelperManager when the shared instance is created, and release drops that
 * instance so the next getInstance fetches the handle again.
 */
package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.MySong;

import java.util.ArrayList;

public class MySongDb {
	private SQLiteDatabase db;
	private static MySongDb instance = null;

	public static MySongDb getInstance(Context context) {
		if (instance == null) {
			synchronized (MySongDb.class) {
				if (instance == null) {
					instance = new MySongDb(context);
				}
			}
		}
		return instance;
	}

	public void release() {
		instance = null;
	}
	
	private static final String[] columns = new String[] {
			"song_id", 
			"singer", 
			"is_up",
			"song_name", 
			"time_span",
			"type",
			"lyric_url",
			"song_time" 
			};

	/**
	 * Writes every stored column, time_span included. update removes time_span afterwards.
	 */
	private ContentValues toContentValues(MySong song) {
		ContentValues values = new ContentValues();
		values.put("song_id", song.getSongID());
		values.put("song_name", song.SongName);
		values.put("singer", song.Singer);
		values.put("is_up", song.isUpLoad);
		values.put("time_span", song.timeSpan);
		values.put("song_time", song.songTime);
		values.put("type", song.type);
		values.put("lyric_url", song.LyricUrl);
		values.put("upload_id", song.UploadId);
		values.put("song_desc", song.desc);
		values.put("headset", song.headset);
		values.put("volume", song.volume);
		values.put("mode", song.mode);
		values.put("chorus_id", song.chorusId);

		return values;
	}

	/**
	 * Returns null only when the cursor is closed. upload_id is read only when isIdentify is true,
	 * otherwise UploadId stays 0. findAll passes true and findByTimeSpan passes false.
	 */
	private MySong toSong(Cursor cursor, boolean isIdentify) {
		int UploadId = 0;
		MySong song = null;
		if (cursor.isClosed()) {
			return song;
		}
		int songID = cursor.getInt(cursor.getColumnIndex("song_id"));
		if (isIdentify) {
			UploadId = cursor.getInt(cursor
					.getColumnIndex("upload_id"));
		}
		String songName = cursor.getString(cursor
				.getColumnIndex("song_name"));
		int isUpLoad = cursor.getInt(cursor
				.getColumnIndex("is_up"));
		String singer = cursor
				.getString(cursor.getColumnIndex("singer"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		
		long timeSpan = cursor
				.getLong(cursor.getColumnIndex("time_span"));
		long songTime = cursor
				.getLong(cursor.getColumnIndex("song_time"));
		String lyricUrl = cursor.getString(cursor
				.getColumnIndex("lyric_url"));
		String desc = cursor.getString(cursor
				.getColumnIndex("song_desc"));
		int headset = cursor.getInt(cursor
				.getColumnIndex("headset"));
		int volume = cursor.getInt(cursor
				.getColumnIndex("volume"));
		int mode = cursor
				.getInt(cursor.getColumnIndex("mode"));
		int chorusId = cursor.getInt(cursor.getColumnIndex("chorus_id"));
		song = new MySong();
		song.setSongID(songID);
		song.SongName = songName;
		song.Singer = singer;
		song.UploadId = UploadId;
		song.type = type;
		song.timeSpan = timeSpan;
		song.songTime = songTime;
		song.desc = desc;
		song.isUpLoad = isUpLoad;
		song.LyricUrl = lyricUrl;
		song.headset = headset;
		song.volume = volume;
		song.mode = mode;
		song.chorusId = chorusId;

		return song;
	}

	private MySongDb(final Context context) {
		db = DbHelperManager.getInstance(context).getUserDb();
	}

	/**
	 * Returns the new row id, or -1 on failure as SQLiteDatabase.insert reports it.
	 */
	public long insert(MySong song) {
		long result = -1;
		ContentValues values = toContentValues(song);
		result = db.insert("my_song", null, values);
		return result;
	}

	/**
	 * Deletes all rows with this time_span and returns how many were removed.
	 */
	public int deleteByTimeSpan(final long timeSpan) {
		int result = 0;
		result = db.delete("my_song", "time_span" + "=?",
				new String[] { String.valueOf(timeSpan) });
		return result;
	}

	public int update(final MySong song) {
		int result = 0;
		if (song == null) {
			return result;
		}
		ContentValues values = toContentValues(song);
		// time_span is the match key in the WHERE clause, so it is dropped from the values and the
		// key column is left untouched.
		values.remove("time_span");
		result = db.update("my_song", values, "time_span" + "=?",
				new String[] { String.valueOf(song.timeSpan) });
		return result;
	}
	
	/**
	 * Works as an upsert keyed by timeSpan. If a song with timeSpan 5000 is already stored, its
	 * other columns are overwritten; otherwise a new row is inserted.
	 */
	public void save(final MySong song) {
		if (song == null) {
			return;
		}
		MySong s = findByTimeSpan(song.timeSpan);
		if (s == null) {
			insert(song);
		} else {
			update(song);
		}
	}

	/**
	 * Returns the first row with a matching time_span, or null when there is none or the query
	 * throws. The result has UploadId 0 because toSong is called with false.
	 */
	public MySong findByTimeSpan(final long timeSpan) {
		MySong song = null;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("select").append(" * from ")
					.append("my_song").append(" where ")
					.append("time_span").append(" =?");
			cursor = db.rawQuery(buffer.toString(),
					new String[] { String.valueOf(timeSpan) });
			if (cursor == null) {
				return song;
			}
			if (cursor.getCount() <= 0) {
				return song;
			}
			// A fresh cursor sits before the first row, so moveToNext lands on it.
			cursor.moveToNext();
			song = toSong(cursor, false);
			cursor.close();
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return song;
	}
	/**
	 * Returns every row in the order the database yields them, or an empty list when the table is
	 * empty.
	 */
	public ArrayList<MySong> findAll() {
		Cursor cursor = null;
		ArrayList<MySong> list = new ArrayList<MySong>();
		try {
			cursor = db.query("my_song", null, null, null, null, null,
					null);
			if (cursor == null) {
				return list;
			}
			if (cursor.getCount() <= 0) {
				return list;
			}
			while (cursor.moveToNext()) {
				MySong song = toSong(cursor, true);
				if (song != null) {
					list.add(song);
				}
			}
			cursor.close();
		} catch (Exception e) {
			// the songs read so far are returned
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Returns a MySong with only timeSpan set, taken from the first row with this upload_id, or
	 * null when none matches. uploadId is appended into the SQL text as an int rather than bound.
	 * There is no catch here, so exceptions reach the caller, unlike in the other finders.
	 */
	public MySong findByUploadId(final int uploadId) {
		MySong song = null;
		Cursor c = null;
		
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select ").append("time_span")
					.append(" from ").append("my_song").append(" where ")
					.append("upload_id").append(" = ")
					.append(uploadId);
			c = db.rawQuery(builder.toString(), null);
			// moveToFirst is false on an empty result, so song stays null.
			if (c != null && c.moveToFirst()) {
				song = new MySong();
				song.timeSpan = c.getLong(c
						.getColumnIndex("time_span"));
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return song;
	}

}
