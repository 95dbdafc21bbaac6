/*
 * Keeps song records in the "song" table of the shared database from DbHelperManager, with a row
 * identified by song_id together with belong_uid. toContentValues and cursorToSong translate
 * between Song and the row's columns. saveSong looks the pair up with getSong and then calls
 * insertSong or updateSongOfUser. The list readers scan the whole table. One takes rows in no
 * requested order, and the others order by _id descending. getCurrentUserSongs then keeps only
 * songs whose belong_uid equals the uid held by HSingApplication.
 */
package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;

import java.util.ArrayList;

public class SongDao {

	private SQLiteDatabase db;

	private static SongDao instance;

	/**
	 * Double-checked locking creates one instance on the first call; later calls reuse it and
	 * ignore the context argument.
	 */
	public static SongDao getInstance(Context context) {
		if (instance == null) {
			synchronized (SongDao.class) {
				if (instance == null) {
					instance = new SongDao(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Dropping the static reference makes the next getInstance build a new DAO, which fetches the
	 * database handle from DbHelperManager again.
	 */
	public void clearInstance() {
		instance = null;
	}

	private SongDao(Context context) {
		db = DbHelperManager.getInstance(context).getGlobalDb();
	}

	public long insertSong(Song song) {
		ContentValues values = toContentValues(song);
		return db.insert("song", null, values);
	}

	public int deleteSong(int musicId, int uid) {
		return db.delete("song",
				"song_id=? AND belong_uid=?",
				new String[] { String.valueOf(musicId), String.valueOf(uid) });
	}

	private ContentValues toContentValues(Song song) {
		ContentValues values = new ContentValues();
		values.put("song_id", song.getSongId());
		values.put("belong_uid", song.getBelongUid());
		values.put("song_name", song.getSongName());
		values.put("singer", song.getSinger());
		// is_downloaded is filled from getDownloadState, so it always holds the same value as
		// download_state.
		values.put("is_downloaded", song.getDownloadState());
		values.put("song_size", song.getSongSize());
		values.put("type", song.getType());
		values.put("lyric_url", song.getLyricUrl());
		values.put("song_url", song.getSongUrl());
		values.put("erlo", song.erlo);
		values.put("music_id", song.getMusicId());
		values.put("chorus_id", song.mChorusId);
		values.put("download_state", song.getDownloadState());
		values.put("download_progress", song.getDownloadProgress());
		values.put("music_orig", song.music_orig);
		values.put("vip", song.vip);
		values.put("tag", song.tag);
		values.put("copyright", song.copyright);
		values.put("show_tag", song.showTag);
		return values;
	}

	/*
	 * 修改歌曲信息
	 */
	public int updateSong(Song song) {
		int ret = 0;
		if (song != null) {
			ContentValues values = toContentValues(song);
			// song_id is removed from the values because it is the match key. Every other column,
			// belong_uid included, is overwritten.
			values.remove("song_id");
			// The match uses song_id alone, so every row with that song_id is rewritten, whichever
			// user it belongs to.
			ret = db.update("song", values, "song_id=?",
					new String[] { String.valueOf(song.getSongId()) });
		}
		return ret;
	}

	/*
	 * 修改歌曲信息
	 */
	public int updateSongOfUser(Song song) {
		int ret = 0;
		if (song != null) {
			ContentValues values = toContentValues(song);
			values.remove("song_id");
			// Narrows the update to one user's copy of the song by matching both song_id and
			// belong_uid.
			ret = db.update("song", values, "song_id=? AND belong_uid=?",
					new String[] { String.valueOf(song.getSongId()),
							String.valueOf(song.getBelongUid()) });
		}
		return ret;
	}

	/*
	 * 保存或更新歌曲信息
	 */
	public void saveSong(Song song) {
		if (song != null) {
			// getSong also returns null when the lookup throws, and that case is treated as
			// absent, so the song is inserted.
			Song oldSong = getSong(song.getSongId(), song.getBelongUid());
			if (oldSong == null) {
				insertSong(song);
			} else {
				updateSongOfUser(song);
			}
		}
	}

	/*
	 * 根据歌曲ID和用户ID获取歌曲信息
	 */
	public Song getSong(int musicId, int uid) {
		Song song = null;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append("song")
					.append(" where ").append("song_id").append(" =? AND ")
					.append("belong_uid").append(" =?");
			cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(musicId), String.valueOf(uid)});

			// Only the first matching row is mapped. When getCount() is zero, song stays null.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				song = cursorToSong(cursor);
				cursor.close();
			}
		} catch (Exception e) {
			song = null;
		} finally {
			// The cursor may already have been closed inside the try, so isClosed keeps it from
			// being closed a second time.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return song;
	}

	/*
	 * 获取所有歌曲，不区分uid
	 */
	public ArrayList<Song> getAllSongs() {
		ArrayList<Song> arraySongs = new ArrayList<Song>();
		Cursor cursor = null;
		try {
			// Exceptions are caught and ignored, so the list returned holds whatever songs were
			// read before a failure, possibly none, and is never null.
			cursor = db.query("song", null, null, null, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Song song = cursorToSong(cursor);
					if (song != null) {
						arraySongs.add(song);
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return arraySongs;
	}

	/*
	 * 获取所有歌曲，降序，不区分uid
	 */
	public ArrayList<Song> getSongsDescending() {
		ArrayList<Song> arraySongs = new ArrayList<Song>();
		Cursor cursor = null;
		try {
			cursor = db.query("song", null, null, null, null,
					null, "_id DESC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Song song = cursorToSong(cursor);
					if (song != null) {
						arraySongs.add(song);
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return arraySongs;
	}

	/*
	 * 获取当前用户的我的歌曲
	 */
	public ArrayList<Song> getCurrentUserSongs() {
		ArrayList<Song> arraySongs = new ArrayList<Song>();
		Cursor cursor = null;
		try {
			cursor = db.query("song", null, null, null, null,
					null, "_id DESC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Song song = cursorToSong(cursor);
					// The user filter runs in memory after every row has been read. The current
					// uid is fetched from HSingApplication again for each row.
					if (song != null && song.getBelongUid() == HSingApplication.getInstance().getUid()) {
						arraySongs.add(song);
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return arraySongs;
	}

	/*
	 * 数据转换
	 */
	private Song cursorToSong(Cursor cursor) {
		Song song = null;
		// The returned Song is null only when the cursor is already closed.
		if (!cursor.isClosed()) {
			int mSongId = cursor.getInt(cursor
					.getColumnIndex("song_id"));// 歌曲ID
			int mBelongUid = cursor.getInt(cursor
					.getColumnIndex("belong_uid"));// 歌曲所属用户ID
			String mSongName = cursor.getString(cursor
					.getColumnIndex("song_name"));
			@SuppressWarnings("static-access")
			int mIs_Downloaded = cursor
					.getInt(cursor
							.getColumnIndex("is_downloaded"));
			String mSinger = cursor.getString(cursor
					.getColumnIndex("singer"));
			String mLyricUrl = cursor.getString(cursor
					.getColumnIndex("lyric_url"));
			String mSongUrl = cursor.getString(cursor
					.getColumnIndex("song_url"));
			int mType = cursor.getInt(cursor.getColumnIndex("type"));
			// 歌曲大小size
			int mSize = cursor.getInt(cursor.getColumnIndex("song_size"));
			int mElro = cursor.getInt(cursor.getColumnIndex("erlo"));
			int mMusicId = cursor.getInt(cursor
					.getColumnIndex("music_id"));
			// 歌曲的和唱id
			int mChorusId = cursor.getInt(cursor
					.getColumnIndex("chorus_id"));
			// 下载状态
			int mDownloadState = cursor.getInt(cursor
					.getColumnIndex("download_state"));
			// 下载进度
			int mDownloadProgress = cursor.getInt(cursor
					.getColumnIndex("download_progress"));
			//原声参数
			String musicOrig = cursor.getString(cursor.getColumnIndex("music_orig"));
			int vip = cursor.getInt(cursor.getColumnIndex("vip"));
			String tag = cursor.getString(cursor.getColumnIndex("tag"));
			int copyright = cursor.getInt(cursor.getColumnIndex("copyright"));
			int showTag = cursor.getInt(cursor.getColumnIndex("show_tag"));
			song = new Song();
			song.setSongId(mSongId);
			song.setBelongUid(mBelongUid);
			song.setSongName(mSongName);
			song.setSinger(mSinger);
			song.setType(mType);
			song.setLyricUrl(mLyricUrl);
			song.setSongUrl(mSongUrl);
			song.setSongSize(mSize);
			song.erlo = mElro;
			song.music_orig= musicOrig;
			song.vip = vip;
			song.tag = tag;
			song.copyright = copyright;
			song.copyright = copyright;
			song.showTag = showTag;
			// music_id 不为 0 则取 music_id，否则取 song_id
			if (mMusicId != 0) {
				song.setMusicId(mMusicId);
			} else {
				song.setMusicId(mSongId);
			}
			song.mChorusId = mChorusId;
			// 0 和 2 原样保留，其余状态一律视为 1
			if (mDownloadState == 0) {
				song.setDownloadState(0);
			} else if (mDownloadState == 2) {
				song.setDownloadState(2);
			} else {
				song.setDownloadState(1);
			}
			// The progress is copied as stored and is not adjusted to match the normalized
			// download state.
			song.setDownloadProgress(mDownloadProgress);
		}
		return song;
	}
}
