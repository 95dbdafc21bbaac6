/*
 * Caches notice messages in the "notices" table of the user database, writing MessageItem rows and
 * reading them back by their numeric type code. A single shared instance, built lazily by
 * getInstance, holds the SQLiteDatabase until release closes it. Every public method first checks
 * that handle is non-null and open, and does nothing otherwise. Writes go through toContentValues,
 * which fills every column whatever the type. Reads pick a per-type column array and a matching
 * row converter, so the two switches in each finder must stay in step. Query errors are logged,
 * not thrown.
 */
package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.utils.AppLog;

import java.util.ArrayList;

public class AlbumCache {
	/**
	 * Cleared by release, so the next getInstance call builds a fresh object with a newly fetched
	 * database.
	 */
	private static AlbumCache instance;

	/**
	 * Projection for type 101; it must name every column toChatItem reads, because getColumnIndex
	 * returns -1 for a column missing from the cursor.
	 */
	private String[] columnsType101 = { "_id", "type", "name", "uid",
			"timestamp", "body", "is_read", "song",
			"song_id", "comment", "answer", "answer_uid", "answer_id",
			"author"  ,"answer_nick", "cover"
			 };
	/**
	 * Projection for type 102, read by toGiftItem.
	 */
	private String[] columnsType102 = { "_id", "type", "name", "uid",
			"timestamp", "body", "is_read", "gift",
			"song", "song_id" };
	/**
	 * Projection for type 103, read by toCommentItem; type 96 uses the same converter with an
	 * identical list.
	 */
	private String[] columnsType103 = { "_id", "type", "name", "uid",
			"timestamp", "body", "is_read", "song",
			"song_id", "subtype" };
	/**
	 * Projection for type 97, read by toSubItem, with no song fields.
	 */
	private String[] columnsType97 = { "_id", "type", "name", "uid",
			"timestamp", "body", "is_read",  "subtype" };
	private String[] columnsType96 = { "_id", "type", "name", "uid",
			"timestamp", "body", "is_read", "song",
			"song_id", "subtype" };

	/**
	 * Set to null by release; every public method guards on it before touching the table.
	 */
	private SQLiteDatabase db;

	private AlbumCache(Context context) {
		this.db = DbHelperManager.getInstance(context).getUserDb();
	}

	/**
	 * Double-checked lazy creation: the context given on the first call picks the database, and
	 * contexts passed later are ignored.
	 */
	public static AlbumCache getInstance(Context context) {
		if (instance == null) {
			synchronized (AlbumCache.class) {
				if (instance == null) {
					instance = new AlbumCache(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Clears the singleton before closing, so later getInstance calls build a new object instead
	 * of reusing a closed handle; an old reference to this object then turns every call into a
	 * no-op.
	 */
	public void release() {
		instance = null;
		if (this.db != null) {
			this.db.close();
			this.db = null;
		}
	}

	/**
	 * Writes every field whatever the type, so a gift row also stores comment, answer and subtype
	 * values.
	 */
	private ContentValues toContentValues(MessageItem chatItem) {
		ContentValues values = new ContentValues();
		values.put("type", chatItem.mType);
		values.put("name", chatItem.mName);
		values.put("uid", Integer.valueOf(chatItem.mUid));
		values.put("body", chatItem.mBody);
		values.put("timestamp", Long.valueOf(chatItem.mTime));
		values.put("gift", chatItem.mGift);
		values.put("song", chatItem.mSong);
		values.put("song_id", Integer.valueOf(chatItem.mSongId));
		values.put("comment", chatItem.mComment);
		values.put("answer", chatItem.mAnswer);
		values.put("answer_uid", Integer.valueOf(chatItem.mAnswerUid));
		values.put("answer_id", Integer.valueOf(chatItem.mAnswerId));
		// is_read: 1 = read, 2 = unread
		values.put("is_read", Integer.valueOf(chatItem.mIsRead ? 1 : 2));
		values.put("subtype", Integer.valueOf(chatItem.mSubType));
		values.put("author", chatItem.mAuthor);
		values.put("answer_nick", chatItem.mAnswerNick);
		values.put("cover", chatItem.mCover);
		return values;
	}

	private MessageItem toChatItem(Cursor cursor) {
		MessageItem chatItem = new MessageItem();
		chatItem.mId 			= cursor.getInt(cursor.getColumnIndex("_id"));
		chatItem.mType 			= cursor.getInt(cursor.getColumnIndex("type"));
		chatItem.mName 			= cursor.getString(cursor.getColumnIndex("name"));
		chatItem.mUid 			= cursor.getInt(cursor.getColumnIndex("uid"));
		chatItem.mBody 			= cursor.getString(cursor.getColumnIndex("body"));
		chatItem.mTime 			= cursor.getLong(cursor.getColumnIndex("timestamp"));
		chatItem.mSong 			= cursor.getString(cursor.getColumnIndex("song"));
		chatItem.mSongId 		= cursor.getInt(cursor.getColumnIndex("song_id"));
		chatItem.mComment 		= cursor.getString(cursor.getColumnIndex("comment"));
		chatItem.mAnswer 		= cursor.getString(cursor.getColumnIndex("answer"));
		chatItem.mAnswerUid 	= cursor.getInt(cursor.getColumnIndex("answer_uid"));
		chatItem.mAnswerId 		= cursor.getInt(cursor.getColumnIndex("answer_id"));
		// Any stored value other than 1, such as 2 or 0, reads back as unread.
		chatItem.mIsRead		= cursor.getInt(cursor.getColumnIndex("is_read")) == 1 ? true: false;
		chatItem.mAuthor 	= cursor.getString(cursor.getColumnIndex("author"));
		chatItem.mAnswerNick 		= cursor.getString(cursor.getColumnIndex("answer_nick"));
		chatItem.mCover 			= cursor.getString(cursor.getColumnIndex("cover"));
		return chatItem;
	}

	private MessageItem toGiftItem(Cursor cursor) {
		MessageItem chatItem = new MessageItem();
		chatItem.mId 		= cursor.getInt(cursor.getColumnIndex("_id"));
		chatItem.mType 		= cursor.getInt(cursor.getColumnIndex("type"));
		chatItem.mName 		= cursor.getString(cursor.getColumnIndex("name"));
		chatItem.mUid 		= cursor.getInt(cursor.getColumnIndex("uid"));
		chatItem.mBody 		= cursor.getString(cursor.getColumnIndex("body"));
		chatItem.mTime 		= cursor.getLong(cursor.getColumnIndex("timestamp"));
		chatItem.mGift 		= cursor.getString(cursor.getColumnIndex("gift"));
		chatItem.mSong 		= cursor.getString(cursor.getColumnIndex("song"));
		chatItem.mSongId 	= cursor.getInt(cursor.getColumnIndex("song_id"));
		chatItem.mIsRead 	= cursor.getInt(cursor.getColumnIndex("is_read")) == 1 ? true: false;
		return chatItem;
	}

	private MessageItem toCommentItem(Cursor cursor) {
		MessageItem chatItem = new MessageItem();
		chatItem.mId 		= cursor.getInt(cursor.getColumnIndex("_id"));
		chatItem.mType 		= cursor.getInt(cursor.getColumnIndex("type"));
		chatItem.mName 		= cursor.getString(cursor.getColumnIndex("name"));
		chatItem.mUid 		= cursor.getInt(cursor.getColumnIndex("uid"));
		chatItem.mBody 		= cursor.getString(cursor.getColumnIndex("body"));
		chatItem.mTime 		= cursor.getLong(cursor.getColumnIndex("timestamp"));
		chatItem.mIsRead 	= cursor.getInt(cursor.getColumnIndex("is_read")) == 1 ? true: false;
		chatItem.mSong 		= cursor.getString(cursor.getColumnIndex("song"));
		chatItem.mSongId 	= cursor.getInt(cursor.getColumnIndex("song_id"));
		chatItem.mSubType 	= cursor.getInt(cursor.getColumnIndex("subtype"));
		return chatItem;
	}

	private MessageItem toSubItem(Cursor cursor) {
		MessageItem chatItem = new MessageItem();
		chatItem.mId 		= cursor.getInt(cursor.getColumnIndex("_id"));
		chatItem.mType 		= cursor.getInt(cursor.getColumnIndex("type"));
		chatItem.mName 		= cursor.getString(cursor.getColumnIndex("name"));
		chatItem.mUid 		= cursor.getInt(cursor.getColumnIndex("uid"));
		chatItem.mBody 		= cursor.getString(cursor.getColumnIndex("body"));
		chatItem.mTime 		= cursor.getLong(cursor.getColumnIndex("timestamp"));
		chatItem.mIsRead 	= cursor.getInt(cursor.getColumnIndex("is_read")) == 1 ? true: false;
		chatItem.mSubType 	= cursor.getInt(cursor.getColumnIndex("subtype"));
		return chatItem;
	}

	/**
	 * Synchronized with delete so the writes don't interleave; skipped silently when the database
	 * is closed.
	 */
	public synchronized void insert(MessageItem chatItem) {
		if (this.db != null && this.db.isOpen()) {
			ContentValues values = toContentValues(chatItem);
			this.db.insert("notices", null, values);
		}
	}

	public synchronized void delete(MessageItem chatItem) {
		if (this.db != null && this.db.isOpen()) {
			final String _Id = "_id";
			// Matches on row id only, with the id joined straight into the where clause; mId comes
			// from a row read back by a finder.
			this.db.delete("notices", _Id + "=" + chatItem.mId, null);
		}
	}

	/**
	 * Returns up to count items of one type, newest timestamp first, for paging.
	 */
	public ArrayList<MessageItem> findList(int albumType, int startId, int count) {
		ArrayList<MessageItem> chatItems = new ArrayList<MessageItem>();
		if (this.db != null && this.db.isOpen()) {
			Cursor cursor = null;
			try {
				String[] columns = null;
				String selection = null;
				
				// An unrecognized type leaves columns null, so the query fetches every column, and
				// the second switch then adds a null entry for each row.
				switch (albumType) {
				case 101:
					columns = this.columnsType101;
					break;
				case 102:
					columns = this.columnsType102;
					break;
				case 103:
					columns = this.columnsType103;
					break;
				case 97:
					columns = this.columnsType97;
					break;
				case 96:
					columns = this.columnsType96;
					break;
				}

				selection = "type" + "=" + albumType;
				// A startId of 0 or below gives the first page; with startId 50 and count 20 the
				// filter becomes type=101 AND _id < 50, and at most 20 of those rows come back by
				// descending timestamp.
				if (startId > 0) {
					selection += " AND " + "_id" + " < " + startId;
				}

				// count is passed as the LIMIT string; the bound is on _id while the order is by
				// timestamp.
				cursor = this.db.query("notices", columns, selection, null,
						null, null, "timestamp" + " DESC",
						String.valueOf(count));
				if (cursor != null) {
					while (cursor.moveToNext()) {
						MessageItem chatItem = null;
						switch (albumType) {
						case 101:
							chatItem = toChatItem(cursor);
							break;
						case 102:
							chatItem = toGiftItem(cursor);
							break;
						case 103:
							chatItem = toCommentItem(cursor);
							break;
						case 97:
							chatItem = toSubItem(cursor);
							break;
						// Type 96 reuses toCommentItem because its column list matches type 103's.
						case 96:
							chatItem = toCommentItem(cursor);
							break;
						}
						chatItems.add(chatItem);
					}
				}
			} catch (Exception e) {
				// Any error is logged and the items gathered so far are returned, so a failure
				// partway through the loop gives a partial list, not an exception.
				AppLog.warnIfNotNull("DB", e.toString());
			} finally {
				// Runs on every path, including after an exception, so the cursor is never left
				// open.
				if (cursor != null && cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}
		return chatItems;
	}

	/**
	 * Uses the same type-to-column mapping as findList with LIMIT 1, giving the row with the
	 * greatest timestamp, or null when there is no row, the type is unknown, or the query fails.
	 */
	public MessageItem findLatest(int albumType) {
		MessageItem chatItem = null;

		if (this.db != null && this.db.isOpen()) {
			Cursor cursor = null;
			try {
				String[] columns = null;
				String selection = null;
				
				switch (albumType) {
				case 101:
					columns = this.columnsType101;
					break;
				case 102:
					columns = this.columnsType102;
					break;
				case 103:
					columns = this.columnsType103;
					break;
				case 97:
					columns = this.columnsType97;
					break;
				case 96:
					columns = this.columnsType96;
					break;
				}

				selection = "type" + "=" + albumType;

				cursor = this.db.query("notices", columns, selection, null,
						null, null, "timestamp" + " DESC ", "1");
				// On a fresh cursor moveToNext steps onto the first row and returns false for an
				// empty result, so chatItem stays null.
				if (cursor != null && cursor.moveToNext()) {
					switch (albumType) {
					case 101:
						chatItem = toChatItem(cursor);
						break;
					case 102:
						chatItem = toGiftItem(cursor);
						break;
					case 103:
						chatItem = toCommentItem(cursor);
						break;
					case 97:
						chatItem = toSubItem(cursor);
						break;
					case 96:
						chatItem = toCommentItem(cursor);
						break;
					}
				}
			} catch (Exception e) {
				AppLog.warnIfNotNull("DB", e.toString());
			} finally {
				if (cursor != null && cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}

		return chatItem;
	}
}
