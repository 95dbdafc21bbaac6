/*
 * Serializable, cloneable song model with download-state, tag, ownership and payment fields. Two
 * static parsers build it from two JSON shapes. parseSongFromSongFriendsJson reads id (also used
 * as chorus id), path, backup path and music_id. parseToSong reads artist, size and an original or
 * plain music URL. Each parser has a Class overload that creates the instance reflectively, so
 * subclasses reuse the same field filling. isNeedPay combines the ownership and payment fields.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Song implements Serializable, Cloneable {

	/**
	 * These are the values for DownloadState, which starts at UNDOWNLOAD (0).
	 */
	public static final int UNDOWNLOAD = 0;
	public static final int DOWNLOADED = 1;
	public static final int DOWNLOADING = 2;

	/**
	 * These are the values for type. parseSongFromSongFriendsJson sets TYPE_OTHERS, while
	 * parseToSong leaves the default 0, which is TYPE_MINE.
	 */
	public static final int TYPE_MINE = 0;
	public static final int TYPE_OTHERS = 1;

	public int SongId;
	public long SongTime;
	public int mChorusId;

	private int mMusicId;

	private int DownloadProgress;
	public String desc;
	private String SongUrl;
	public String pathBackup;
	public String lyricUrl;
	public String music_orig;
	public int vip;
	private int DownloadState;
	private long songSize;
	public String playPath;

	private int belong_uid; // 哪个用户的歌曲
	public int erlo; // 耳返设置

	private int type;
	public int headset;
	public int volume;

	public String songName;
	protected String singer;

	public String tagName;
	public String tagUrl;
	public String tag;
	public int copyright;
	public int showTag;
	public long timestamp;

	/**
	 * 是否免费歌曲
	 */
	public int pay_type;

	public int pay_value;

	/**
	 * 歌曲是否已购
	 */
	public int own;

	/**
	 * 歌曲购买有效期
	 */
	public long etime;

	public static final int HIDE_TAG = 0;
	public static final int SHOW_TAG = 1;

	public static final int OWNED = 1;
	public static final int NOT_OWNED = 0;

	public String getSongUrl() {
		return SongUrl;
	}

	public void setSongUrl(String url) {
		SongUrl = url;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	public void setLyricUrl(String lyricUrl) {
		this.lyricUrl = lyricUrl;
	}

	public long getSongSize() {
		return songSize;
	}

	public void setSongSize(long songSize) {
		this.songSize = songSize;
	}

	public int getDownloadState() {
		return DownloadState;
	}

	public void setDownloadState(int downloadState) {
		DownloadState = downloadState;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public int getSongId() {
		return SongId;
	}

	public void setSongId(int SongId) {
		this.SongId = SongId;
	}

	public int getMusicId() {
		return mMusicId;
	}

	public void setMusicId(int musicId) {
		mMusicId = musicId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void setCopyright(int copyright) {
		this.copyright = copyright;
	}

	public int getCopyright() {
		return copyright;
	}

	public int getShowTag() {
		return showTag;
	}

	public void setShowTag(int showTag) {
		this.showTag = showTag;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return this.tagName;
	}

	public void setTagUrl(String tagUrl) {
		this.tagUrl = tagUrl;
	}

	/**
	 * Returns the stored tagUrl; the argument is not read.
	 */
	public String getTagUrl(String tagUrl) {
		return this.tagUrl;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public int getPay_value() {
		return pay_value;
	}

	public void setPay_value(int pay_value) {
		this.pay_value = pay_value;
	}

	public int getOwn() {
		return own;
	}

	public void setOwn(int own) {
		this.own = own;
	}

	public long getEtime() {
		return etime;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	/**
	 * True only when own is exactly OWNED (1).
	 */
	public boolean isBuyed() {
		return own == OWNED;
	}

	/**
	 * Song id 52794 never needs payment. Otherwise payment is needed when the song is not owned
	 * and pay_type is non-zero. For example, own 0 with pay_type 2 gives true, and own 1 gives
	 * false whatever the pay_type.
	 */
	public boolean isNeedPay() {
		if (getSongId() == 52794) {
			return false;
		}
		return !isBuyed() && pay_type != 0;
	}

	/**
	 * An empty string counts as having no original, and that is what both parsers store when
	 * music_orig is missing.
	 */
	public boolean hasOrig() {
		return !TextUtils.isEmpty(music_orig);
	}

	public boolean isVipSong() {
		return vip == 1;
	}

	public int getBelongUid() {
		return belong_uid;
	}

	public void setBelongUid(int belong_uid) {
		this.belong_uid = belong_uid;

	}

	public int getDownloadProgress() {
		return DownloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		DownloadProgress = downloadProgress;
	}

	@Override
	public Object clone() {
		Song o = null;
		try {
			// This is a shallow copy from Object.clone, so String fields are shared with the
			// original. Song implements Cloneable, so the catch branch, which would return null,
			// is not reached.
			o = (Song) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Parses into a plain Song; returns null only if the class lookup or instantiation fails.
	 */
	public static Song parseSongFromSongFriendsJson(JSONObject jsonObj)
			throws JSONException {
		Song song = null;
		try {
			song = parseSongFromSongFriendsJson(jsonObj,
					Class.forName("com.quavovo.hsing.model.Song"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return song;
	}

	/**
	 * 创建 clazz 的实例并从 jsonObj 中填充歌曲字段
	 */
	public static Song parseSongFromSongFriendsJson(JSONObject jsonObj,
			Class clazz) throws JSONException {
		// clazz must be Song or a subclass with an accessible no-argument constructor. If
		// instantiation fails, the method returns null; a class that is not a Song fails the cast.
		Song song = null;
		try {
			song = (Song) clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (song == null) {
			return null;
		}
		if (jsonObj.has("id")) {
			// The same id fills both SongId and mChorusId.
			song.SongId = song.mChorusId = jsonObj.getInt("id");
		}

		if (jsonObj.has("music_id")) {
			song.setMusicId(jsonObj.getInt("music_id"));
		}
		if (jsonObj.has("path")) {
			song.SongUrl = jsonObj.getString("path");
		}
		if (jsonObj.has("path_backup")) {
			try {
				// Only the first backup path is used. A value that is not an array, or an empty
				// array, throws here and is ignored, leaving pathBackup null.
				song.pathBackup = jsonObj.getJSONArray("path_backup")
						.getString(0);
			} catch (JSONException e) {

			}

		}
		// When no backup was read, or it is empty, pathBackup falls back to the main path. It is
		// therefore null only if "path" is missing too.
		if (TextUtils.isEmpty(song.pathBackup)) {
			song.pathBackup = song.SongUrl;
		}
		if (jsonObj.has("lyric")) {
			song.lyricUrl = jsonObj.getString("lyric");
		}
		if (jsonObj.has("name")) {
			song.songName = jsonObj.getString("name");
		}

		if (jsonObj.has("desc")) {
			song.desc = jsonObj.getString("desc");
		}

		// The opt getters give "" and 0 for missing keys, so hasOrig() and isVipSong() are false
		// in that case.
		song.music_orig = jsonObj.optString("music_orig");
		song.vip = jsonObj.optInt("vip");

		// 当前歌曲属于当前用户
		song.setBelongUid(HSingApplication.getInstance().getUid());
		// This parser always sets the type to TYPE_OTHERS; a subclass parser may overwrite it
		// afterwards.
		song.type = TYPE_OTHERS;

		if (jsonObj.has("tag")) {
			song.tag = jsonObj.getString("tag");
		}

		if (jsonObj.has("copyright")) {
			song.copyright = jsonObj.getInt("copyright");
		}
		if (jsonObj.has("showTag")) {
			song.showTag = jsonObj.getInt("showTag");
		}
		if (jsonObj.has("tagName")) {
			song.tagName = jsonObj.getString("tagName");
		}
		if (jsonObj.has("tagUrl")) {
			song.tagUrl = jsonObj.getString("tagUrl");
		}
		// own and pay_type drive isNeedPay(). A missing key keeps 0, which counts as not owned and
		// free.
		if (jsonObj.has("own")) {
			song.setOwn(jsonObj.getInt("own"));
		}
		if (jsonObj.has("pay_type")) {
			song.setPay_type(jsonObj.getInt("pay_type"));
		}
		if (jsonObj.has("pay_value")) {
			song.setPay_value(jsonObj.getInt("pay_value"));
		}
		if (jsonObj.has("etime")) {
			song.setEtime(jsonObj.getLong("etime"));
		}
		return song;
	}

	/**
	 * Parses the second JSON shape into a plain Song; returns null only if creating it fails.
	 */
	public static Song parseToSong(JSONObject jsonObj) throws JSONException {
		Song song = null;
		try {
			song = parseToSong(jsonObj,
					Class.forName("com.quavovo.hsing.model.Song"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return song;
	}

	/**
	 * @param jsonObj
	 * @param clazz
	 * @return
	 * @throws JSONException
	 */
	public static Song parseToSong(JSONObject jsonObj, Class clazz)
			throws JSONException {
		// Uses the same reflective creation as the other overload, with the same null result on
		// failure.
		Song song = null;
		try {
			song = (Song) clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (song == null) {
			return null;
		}

		if (jsonObj.has("id")) {
			// Here the id also becomes the music id, whereas the other parser reads "music_id"
			// separately and stores id as the chorus id.
			song.SongId = jsonObj.getInt("id");
			song.setMusicId(song.SongId);
		}
		if (jsonObj.has("lyric")) {
			song.lyricUrl = jsonObj.getString("lyric");
		}
		if (jsonObj.has("name")) {
			song.songName = jsonObj.getString("name");
		}
		if (jsonObj.has("artist")) {
			song.singer = jsonObj.getString("artist");
		}
		if (jsonObj.has("music_size")) {
			song.songSize = jsonObj.getLong("music_size");
		}
		if (jsonObj.has("erlo")) {
			song.erlo = jsonObj.getInt("erlo");
		}

		// The playable URL prefers music_orig and falls back to "music". With music_orig missing
		// and music "a", SongUrl is "a" and music_orig is "". With both missing, SongUrl is "".
		// pathBackup and type are not set by this parser.
		song.SongUrl = song.music_orig = jsonObj.optString("music_orig");
		if (TextUtils.isEmpty(song.SongUrl)) {
			song.SongUrl = jsonObj.optString("music");
		}
		song.vip = jsonObj.optInt("vip");

		// 当前歌曲属于当前用户
		song.setBelongUid(HSingApplication.getInstance().getUid());
		if (jsonObj.has("tag")) {
			song.tag = jsonObj.getString("tag");
		}
		if (jsonObj.has("copyright")) {
			song.copyright = jsonObj.getInt("copyright");
		}
		if (jsonObj.has("showTag")) {
			song.showTag = jsonObj.getInt("showTag");
		}
		if (jsonObj.has("tagName")) {
			song.tagName = jsonObj.getString("tagName");
		}
		if (jsonObj.has("tagUrl")) {
			song.tagUrl = jsonObj.getString("tagUrl");
		}
		if (jsonObj.has("own")) {
			song.setOwn(jsonObj.getInt("own"));
		}
		if (jsonObj.has("pay_type")) {
			song.setPay_type(jsonObj.getInt("pay_type"));
		}
		if (jsonObj.has("pay_value")) {
			song.setPay_value(jsonObj.getInt("pay_value"));
		}
		if (jsonObj.has("etime")) {
			song.setEtime(jsonObj.getLong("etime"));
		}
		return song;
	}

}
