/*
 * Caches a user's song works as rows of the user_works table in the global database, one row per
 * song id. save updates the row when one with the item's song id already exists and inserts
 * otherwise, stamping modify with the save time. replaceAllForUser clears one type group of a
 * user's rows and then saves each given item. Types fall into two groups, 2 and everything else,
 * and deleteByUser and getUserItems split on the same rule. Reads rebuild items through
 * fromCursor, newest createAt first, and take user and partner info from UserInfoManager.
 */
package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.DeviceInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWorksDao {

    private static UserWorksDao instance;
    private SQLiteDatabase database;

    public static UserWorksDao getInstance(Context context) {
        if (instance == null) {
            synchronized (UserWorksDao.class) {
                if (instance == null) instance = new UserWorksDao(context);
            }
        }
        return instance;
    }

    private UserWorksDao(Context context) {
        this.database = DbHelperManager.getInstance(context).getGlobalDb();
    }

    /**
     * Flattens an item into column values; the song id goes to the id column that every lookup and
     * update matches on. The user, partner, device and song parts are written only when present,
     * so on an update a missing part leaves its stored columns as they were.
     */
    private ContentValues toContentValues(SongFriendsCircleItem item) {
        ContentValues values = new ContentValues();
        values.put("uid", item.mUid);
        values.put("desc", item.mDesc);
        values.put("delete_at", item.mDeleteAt);
        values.put("createAt", item.mCreateAt);
        values.put("listenCount", item.mListenCount);
        values.put("giftCount", item.mGiftCount);
        values.put("commentCount", item.mCommentCount);
        values.put("praiseCount", item.mPraiseCount);
        values.put("accompany_id", item.mAccompanyId);
        values.put("coins_count", item.mCoinsCount);
        values.put("flowers_count", item.mFlowersCount);
        values.put("type", item.mType);
        values.put("chorus_lyric", item.mChorusLyric);
        values.put("chorus_count", item.mChorusCount);
        values.put("partner_uid", item.mPartnerUid);
        values.put("chorus_id", item.mChoursId);
        values.put("privacy", item.mPrivacy);

        if (item.mUserInfo != null) {
            values.put("fid", item.mUserInfo.fid);
            values.put("family_name", item.mUserInfo.familyName);
            values.put("family_avatar", item.mUserInfo.familyAvatar);
        }

        if (item.mPartnerUserInfo != null) {
            values.put("partner_fid", item.mPartnerUserInfo.fid);
            values.put("partner_family_name", item.mPartnerUserInfo.familyName);
            values.put("partner_family_avatar", item.mPartnerUserInfo.familyAvatar);
        }

        if (item.mDeviceInfo != null) {
            values.put("device_info", item.mDeviceInfo.getJsonInfo());
        }

        if (item.mSong != null) {
            values.put("id", item.mSong.SongId);
            values.put("path", item.mSong.getSongUrl());
            values.put("song_path_backup", item.mSong.pathBackup);
            values.put("lyric", item.mSong.lyricUrl);
            values.put("name", item.mSong.songName);
            values.put("song_music_id", item.mSong.getMusicId());
            values.put("song_chorus_id", item.mSong.mChorusId);
        }

        // save sets modify just before this conversion, so the stored value is the time of the
        // last save in milliseconds.
        values.put("modify", item.modify);
        return values;


    }

    /**
     * Rebuilds one item from the cursor's current row, always attaching a new Song; returns null
     * only when the cursor is null or closed.
     */
    private SongFriendsCircleItem fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return null;
        SongFriendsCircleItem item = new SongFriendsCircleItem();
        Song song = new Song();
        song.SongId = cursor.getInt(cursor.getColumnIndex("id"));
        song.setSongUrl(cursor.getString(cursor.getColumnIndex("path")));
        song.pathBackup = cursor.getString(cursor.getColumnIndex("song_path_backup"));
        song.lyricUrl = cursor.getString(cursor.getColumnIndex("lyric"));
        song.songName = cursor.getString(cursor.getColumnIndex("name"));
        song.setMusicId(cursor.getInt(cursor.getColumnIndex("song_music_id")));
        song.mChorusId = cursor.getInt(cursor.getColumnIndex("song_chorus_id"));
        item.mSong = song;
        item.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        item.mDesc = cursor.getString(cursor.getColumnIndex("desc"));
        item.mDeleteAt = cursor.getLong(cursor.getColumnIndex("delete_at"));
        item.mCreateAt = cursor.getLong(cursor.getColumnIndex("createAt"));
        item.mListenCount = cursor.getInt(cursor.getColumnIndex("listenCount"));
        item.mGiftCount = cursor.getInt(cursor.getColumnIndex("giftCount"));
        item.mCommentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));
        item.mPraiseCount = cursor.getInt(cursor.getColumnIndex("praiseCount"));
        item.mAccompanyId = cursor.getInt(cursor.getColumnIndex("accompany_id"));
        item.mCoinsCount = cursor.getInt(cursor.getColumnIndex("coins_count"));
        item.mFlowersCount = cursor.getInt(cursor.getColumnIndex("flowers_count"));
        item.mType = cursor.getInt(cursor.getColumnIndex("type"));
        item.mChorusLyric = cursor.getString(cursor.getColumnIndex("chorus_lyric"));
        item.mChorusCount = cursor.getInt(cursor.getColumnIndex("chorus_count"));
        item.mPartnerUid = cursor.getInt(cursor.getColumnIndex("partner_uid"));
        item.mChoursId = cursor.getInt(cursor.getColumnIndex("chorus_id"));
        item.mPrivacy = cursor.getInt(cursor.getColumnIndex("privacy"));

        item.mUserInfo.fid = cursor.getInt(cursor.getColumnIndex("fid"));
        item.mUserInfo.familyName = cursor.getString(cursor.getColumnIndex("family_name"));
        item.mUserInfo.familyAvatar = cursor.getString(cursor.getColumnIndex("family_avatar"));

        item.mPartnerUserInfo.fid = cursor.getInt(cursor.getColumnIndex("partner_fid"));
        item.mPartnerUserInfo.familyName = cursor.getString(cursor.getColumnIndex("partner_family_name"));
        item.mPartnerUserInfo.familyAvatar = cursor.getString(cursor.getColumnIndex("partner_family_avatar"));


        try {
            // A NULL device_info column leaves mDeviceInfo as the new item set it; malformed JSON
            // is printed and likewise skipped, so one bad row does not stop the read.
            String deviceJson = cursor.getString(cursor.getColumnIndex("device_info"));
            if (deviceJson != null) {
                DeviceInfo deviceInfo = DeviceInfo.parseDeviceInfoFromSongFriendsJson(new JSONObject(deviceJson));
                item.mDeviceInfo = deviceInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        // The fid, name and avatar read above are replaced here by UserInfoManager's lookup for
        // the partner and user uids, which may yield null; the null user case is only logged.
        item.mPartnerUserInfo = UserInfoManager.getInstance().getUserInfo(item.mPartnerUid,null,null);
        item.mUserInfo = UserInfoManager.getInstance().getUserInfo(item.mUid,null,null);
        if(item.mUserInfo == null) {
            AppLog.info("TEST","userworkdb toItem userinfo is null");
        }
        item.modify = cursor.getLong(cursor.getColumnIndex("modify"));
        return item;
    }

    /**
     * Synchronized like deleteByUser, so on one instance two replacements do not interleave their
     * delete and save steps; save itself is not synchronized. Example: replaceAllForUser(7, items,
     * 2) drops uid 7's type 2 rows, then saves each item. Because save matches on song id alone,
     * an item whose id already sits under another uid or type updates that row instead of adding
     * one.
     */
    public synchronized void replaceAllForUser(int uid, ArrayList<SongFriendsCircleItem> items, int type) {
        if (database == null || !database.isOpen()) return;
        deleteByUser(uid, type);
        for (SongFriendsCircleItem item : items)
            save(item);
    }

    public void save(SongFriendsCircleItem item) {
        if (database == null || !database.isOpen()) return;
        if (item != null) {
            // Stamped before conversion so the same time reaches the row whether it is inserted or
            // updated.
            item.modify = System.currentTimeMillis();
            ContentValues values = toContentValues(item);
            if (exists(item)) {
                database.update("user_works", values, "id = ?", new String[]{String.valueOf(item.mSong.SongId)});
            } else {
                database.insert("user_works", null, values);
            }
        }
    }

    /**
     * True when at least one row has the item's song id. A query error is logged and reported as
     * false, which sends save down the insert path.
     */
    public boolean exists(SongFriendsCircleItem item) {
        if (database == null || !database.isOpen()) return false;
        if (item == null) return false;
        Cursor cursor = null;
        try {
            cursor = database.query("user_works", new String[]{"id"},
                    "id = ?", new String[]{String.valueOf(item.mSong.SongId)},
                    null, null, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            AppLog.warnIfNotNull("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns -1 when the database is unavailable, otherwise the number of rows deleted, 0 when no
     * row has that id.
     */
    public int deleteById(int itemId) {
        if (database == null || !database.isOpen()) return -1;
        String[] args = {String.valueOf(itemId)};
        return database.delete("user_works", "id=?", args);
    }

    public synchronized void deleteByUser(int uid, int type) {
        if (database == null || !database.isOpen()) return;
        // Type 2 removes only the uid's type 2 rows; any other value removes all its non-2 rows,
        // so deleteByUser(5, 0) also deletes uid 5's type 1 and type 3 rows.
        if (type == 2) {
            database.delete("user_works", "uid=? AND type = 2", new String[]{String.valueOf(uid)});
        } else {
            database.delete("user_works", "uid=? AND type != 2", new String[]{String.valueOf(uid)});
        }
    }

    /**
     * Returns null both when the database is unavailable and when nothing matches, never an empty
     * list. An error part way through is logged and the items read so far are returned.
     */
    public ArrayList<SongFriendsCircleItem> getUserItems(int uid, int type) {
        if (database == null || !database.isOpen()) return null;
        ArrayList<SongFriendsCircleItem> rs = new ArrayList<SongFriendsCircleItem>();
        Cursor cursor = null;
        try {
            if (type == 2) {
                // The type 2 branch matches exactly 2 and the other branch every other type,
                // mirroring deleteByUser; both sort newest first by createAt.
                cursor = database.query("user_works", null, "uid=? AND type=?", new String[]{String.valueOf(uid), String.valueOf(2)}, null, null, "createAt desc");
            } else {
                cursor = database.query("user_works", null, "uid=? AND type != 2", new String[]{String.valueOf(uid)}, null, null, "createAt desc");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SongFriendsCircleItem item = fromCursor(cursor);
                    if (item != null)
                        rs.add(item);
                }
            }
        } catch (Exception e) {
            AppLog.warnIfNotNull("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rs.size() == 0 ? null : rs;
    }


    /**
     * Loads the first row whose id equals songId, or null when none matches, the database is
     * unavailable, or the query fails. The id is an int, so it is appended straight into the SQL
     * text.
     */
    public SongFriendsCircleItem findById(int songId) {
        if (database == null || !database.isOpen()) return null;
        SongFriendsCircleItem item = null;
        Cursor cursor = null;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append("user_works");
            sb.append(" WHERE ").append("id").append("=").append(songId);

            cursor = database.rawQuery(sb.toString(), null);

            if (cursor != null && cursor.moveToFirst()) {
                item = fromCursor(cursor);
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
