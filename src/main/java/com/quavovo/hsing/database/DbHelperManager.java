/*
 * Keeps the app's two SQLite databases: a shared hsing.db holding account, user_info, song and
 * related tables, and a per-account database named after the uid. Callers get handles from
 * getGlobalDb and getUserDb, which open the file lazily under a double-checked lock and cache the
 * handle in a field of the single manager. Each database has its own SQLiteOpenHelper. Its
 * onCreate builds the base tables and then replays every migration from version 1, so a new file
 * and an upgraded file end with the same schema. closeUser and closeAll reset the DAO and cache
 * singletons tied to a database before closing it. closeAll also drops the manager, so the next
 * getInstance builds a new one.
 */
package com.quavovo.hsing.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AppLog;

public class DbHelperManager {
    /**
     * Shared singleton. releaseInstance sets it to null, after which getInstance creates a fresh
     * manager with whatever context that call passes.
     */
    public static DbHelperManager instance;

    /**
     * Context from the getInstance call that created this manager; later calls with other contexts
     * don't replace it. Both helpers and all the cache singletons are built from it.
     */
    private Context context = null;

    // Global 表放在 hsing.db 中,含 Account、Song、User_info,
    // 其中 Account、Song、User_info 在切换账号后还存在
    private SQLiteDatabase globalDb = null;

    // Logined 表放在各个账号的 db 中,如 1000100.db ,
    // Logined 表只有当用户登录时才创建,需与用户的 uid 而动态变化(相同 uid 用同一个表,不同 uid 用不同表)
    private SQLiteDatabase userDb = null;

    /**
     * Each helper is kept next to its handle so the close methods can close both. openUserDb
     * replaces userHelper on every call.
     */
    private GlobalDbHelper globalHelper = null;
    private UserDbHelper userHelper = null;

    private DbHelperManager( Context context ){
        this.context = context;
    }

    /**
     * Double-checked creation: only the creating call's context is stored, and every later caller
     * gets the same manager whatever context it passes.
     */
    public static DbHelperManager getInstance( Context context ){
        if ( instance == null ) {
            synchronized( DbHelperManager.class ) {
                if ( instance == null ) {
                    instance = new DbHelperManager( context );
                }
            }
        }

        return instance;
    }

    /**
     * Only clears the static reference and closes nothing, which is why closeAll closes both
     * databases before calling it.
     */
    public void releaseInstance(){
        instance = null;
    }

    /**
     * Goes through getGlobalDb so the open happens under its lock and only when no handle is
     * cached.
     */
    private void ensureGlobalDb(){
        getGlobalDb();
    }

    private void openGlobalDb(){
        // db 版本号(框架只是简单的做一些检测判断,如果较高则触发 onUpgrade)
        final int DATABASE_VERSION = 36;

        final String DATABASE_NAME = "hsing.db";

        AppLog.info( "RcDbHelperManager", "DATABASE_NAME=" + DATABASE_NAME + ",DATABASE_VERSION=" + DATABASE_VERSION );

        // SQLiteOpenHelper compares this version with the one stored in the file. A new file gets
        // onCreate, a lower stored version gets onUpgrade(old, 36), and a higher one goes to the
        // empty onDowngrade.
        globalHelper = new GlobalDbHelper( context, DATABASE_NAME, null, DATABASE_VERSION );

        // Creating or migrating the file happens inside getWritableDatabase, before the handle is
        // returned and cached.
        globalDb = globalHelper.getWritableDatabase();
    }

    /**
     * Opens <uid>.db and keeps the handle only when uid still matches the application's uid.
     * Otherwise the handle is closed and userDb stays null, so getUserDb returns null and tries
     * again on its next call.
     */
    private void openUserDb( int uid ){
        AppLog.info( "RcDbHelperManager", "open logined db, uid " + uid );

        // A uid of 0 opens nothing and leaves both userHelper and userDb unchanged.
        if ( uid == 0 ) {
            AppLog.error( "RcDbHelperManager", "uid is 0, can not open logined database." );
            return;
        }

        // db 版本号(框架只是简单的做一些检测判断,如果较高则触发 onUpgrade)
        final int DATABASE_VERSION = 36;

        // Each account gets its own file; e.g. uid 1000100 gives 1000100.db, and logging in again
        // with that uid reopens the same file with its rows.
        final String DATABASE_NAME = uid + ".db";
        AppLog.info( "RcDbHelperManager", "DATABASE_NAME=" + DATABASE_NAME + ",DATABASE_VERSION=" + DATABASE_VERSION );

        userHelper = new UserDbHelper( context, DATABASE_NAME, null, DATABASE_VERSION );
        // The file is created or migrated here, before the uid check, so even a mismatched uid
        // leaves a schema-current file on disk.
        SQLiteDatabase db = userHelper.getWritableDatabase();

        // The app uid is read again because it can differ from the uid passed in. E.g. opening
        // 1000100.db while the app now reports 1000200 closes and discards the handle.
        int appUid = HSingApplication.getInstance().getUid();
        if ( uid == appUid ) {
            userDb = db;
        } else {
            AppLog.debug( "RcDbHelperManager", "uid " + uid + " is not equals with appuid " + appUid + ", logined db would be empty." );
            if ( db != null ) db.close();
        }
    }

    /**
     * Recovers from a handle closed elsewhere. A non-null but closed globalDb is dropped first, so
     * getGlobalDb reopens the file instead of returning the closed handle.
     */
    public void checkGlobalDbOpen(){
        if ( globalDb != null && !globalDb.isOpen() ) globalDb = null;
        if ( globalDb == null ) ensureGlobalDb();
    }

    /**
     * Order matters: caches are reset before their databases close, and the singleton is dropped
     * last so a later getInstance starts with no handles.
     */
    public void closeAll(){
        closeGlobal();
        closeUser();

        releaseInstance();
    }

    private void closeGlobal(){
        clearGlobalCaches();
        closeGlobalDb();
    }

    /**
     * Public so an account switch can drop per-uid state while hsing.db stays open. The next
     * getUserDb then opens the file for whatever uid is current.
     */
    public void closeUser(){
        clearUserCaches();
        closeUserDb();
    }

    /**
     * The field is cleared only after close returns. If close throws, the exception is logged,
     * globalDb keeps the old reference and the helper is left open.
     */
    private void closeGlobalDb(){
        if ( globalDb != null ) {
            try {
                globalDb.close();
                globalDb = null;
                globalHelper.close();
            }
            catch( Exception ex ){
                AppLog.error( "RcDbHelperManager", "Exception when closing db" );
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as closeGlobalDb for the per-account file. It does nothing when no user handle
     * is cached, as after a uid of 0 or a uid mismatch in openUserDb.
     */
    public void closeUserDb(){
        if ( userDb != null ) {
            AppLog.debug( "RcDbHelperManager", "close logined db." );
            try {
                userDb.close();
                userDb = null;
                userHelper.close();
            }
            catch( Exception ex ){
                AppLog.error( "RcDbHelperManager", "Exception when closing MY db" );
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs before closeGlobalDb, so these singletons are reset while hsing.db is still open.
     */
    private void clearGlobalCaches(){
        // global cache clear
        AccountDbHelper.getInstance( context ).release();
        UserInfoDao.getInstance( context ).clearInstance();
        SongDao.getInstance( context ).clearInstance();
    }

    /**
     * Runs before closeUserDb, so after an account switch these per-account singletons are rebuilt
     * on next use rather than kept from the previous uid.
     */
    private void clearUserCaches(){
        IMMessageDb.getInstance( context ).release();
        AlbumCache.getInstance( context ).release();
        SessionStore.getInstance( context ).release();
        MySongDb.getInstance( context ).release();
        ClanMsgDbHelper.getInstance( context ).release();
        TransactionDao.getInstance( context ).release();
    }

    /**
     * Double-checked lazy open. It locks on the static instance, so it needs that field to be
     * non-null. After releaseInstance has cleared it, synchronized on null throws
     * NullPointerException.
     */
    public SQLiteDatabase getGlobalDb(){
        if ( globalDb == null ) {
            synchronized( instance ) {
                if ( globalDb == null ) {
                    openGlobalDb();
                }
            }
        }

        return globalDb;
    }

    /**
     * The uid is read when the handle is first needed, and the handle stays cached until
     * closeUserDb even if the uid changes later. The result can be null when the uid is 0 or
     * changed during the open.
     */
    public SQLiteDatabase getUserDb(){
        if ( userDb == null ) {
            synchronized( instance ) {
                if ( userDb == null ) {
                    int uid = HSingApplication.getInstance().getUid();
                    openUserDb( uid );
                }
            }
        }

        return userDb;
    }

    /*
       创建的 sqlite 库有两个(hsing.db, xxx.db),所以有两个 SQLiteOpenHelper
     */
    private class GlobalDbHelper extends SQLiteOpenHelper {

        /**
         * Inner class so onUpgrade can call the outer hasColumn. Name, factory and version pass
         * straight to SQLiteOpenHelper.
         */
        public GlobalDbHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version ){
            super( context, name, factory, version );
        }

        /**
         * Builds the version-1 account, user_info and song tables for a new hsing.db, then replays
         * the full migration chain.
         */
        @Override
        public void onCreate( SQLiteDatabase db ){
            db.execSQL( "CREATE TABLE IF NOT EXISTS account(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uid INTEGER,login_type INTEGER,country_code INTEGER,number VARCHAR(100),password VARCHAR(500),login_timestamp VARCHAR(100))" );

            db.execSQL( "CREATE TABLE IF NOT EXISTS user_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,mobile VARCHAR(100),"
                    + "sex INTEGER,nick VARCHAR(100),sign VARCHAR(300),birthday VARCHAR(100),"
                    + "country VARCHAR(100),zone VARCHAR(100),singerTitle VARCHAR(100),"
                    + "singerTitleLv INTEGER,singerLv INTEGER,richLv INTEGER,"
                    + "headImg VARCHAR(300),fansNum INTEGER,isvip INTEGER,vip_level INTEGER,vip_begin_time VARCHAR(20),"
                    + "vip_end_time VARCHAR(20),vip_exp VARCHAR(20),modify VARCHAR(100))" );

            db.execSQL( "CREATE TABLE IF NOT EXISTS song(_id INTEGER PRIMARY KEY AUTOINCREMENT,song_id INTEGER,is_downloaded INTEGER,"
                    + "song_size INTEGER,song_name VARCHAR(100),lyric_url VARCHAR(100),song_url VARCHAR(100),type INTEGER,singer VARCHAR(100))" );

            // Passing 1 runs every case in onUpgrade. That includes unguarded ALTERs such as
            // singerExp and erlo, which the CREATE statements above leave out.
            onUpgrade( db, 1, 36 );
        }

        /**
         * A switch with no breaks: execution enters at the case for oldVersion and falls through
         * to the end. E.g. an old version of 20 adds song_music_id and song_chorus_id, then runs
         * cases 21 to 35. newVersion is only logged, and a version of 36 or higher matches no case
         * and changes nothing.
         */
        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ){
            AppLog.info( "RcDbHelperManager", "public onUpgrade  old " + oldVersion + " , new " + newVersion );

            // 各 case 依次贯穿执行,从旧版本逐步升级到当前版本
            switch( oldVersion ) {
                // Old versions 1 and 2 enter here. This creates user_works, which many later cases
                // alter.
                case 1:
                case 2:
                    db.execSQL( "CREATE TABLE IF NOT EXISTS user_works(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "id INTEGER,path VARCHAR,lyric VARCHAR,name VARCHAR,desc VARCHAR,uid INTEGER," +
                            "delete_at VARCHAR,createAt VARCHAR,listenCount INTEGER,giftCount INTEGER,commentCount INTEGER,praiseCount INTEGER," +
                            "modify VARCHAR(100))" );
                case 3:
                case 4:
                    // Empties song. An old version of 3 or 4 also reaches the second delete in
                    // case 7, so the table is cleared twice.
                    db.delete( "song", null, null );
                    // 专辑配置信息表
                    db.execSQL( "CREATE TABLE IF NOT EXISTS user_album(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "id INTEGER,uid INTEGER,path VARCHAR,delete_at VARCHAR,create_at VARCHAR,modify VARCHAR(100))" );
                case 5:
                case 6:
                case 7:
                    db.delete( "song", null, null );
                case 8:
                case 9:
                    // The early ALTERs have no hasColumn check, so they assume the column is
                    // absent. That holds because onCreate never defines these columns.
                    db.execSQL( "ALTER TABLE user_info ADD COLUMN singerExp INTEGER" );
                    db.execSQL( "ALTER TABLE user_info ADD COLUMN flowerCount INTEGER" );
                case 10:
                    db.execSQL( "ALTER TABLE song ADD COLUMN erlo INTEGER" );
                case 11:
                case 12:
                    db.execSQL( "ALTER TABLE user_works ADD COLUMN accompany_id INTEGER" );
                case 13:
                case 14:
                case 15:
                    // From here on each ALTER is guarded, so a step that meets a table already
                    // holding the column skips it instead of failing with a duplicate column
                    // error.
                    if ( !hasColumn( db, "user_info", "charm_value" ) )
                        db.execSQL( "ALTER TABLE user_info ADD COLUMN charm_value INTEGER" );

                    if ( !hasColumn( db, "user_info", "recent_medals" ) )
                        db.execSQL( "ALTER TABLE user_info ADD COLUMN recent_medals TEXT" );
                case 16:
                    // IF NOT EXISTS lets this index step run again without error.
                    db.execSQL( "CREATE INDEX IF NOT EXISTS index_uid ON user_info(uid)" );
                case 17:
                    if ( !hasColumn( db, "user_works", "coins_count" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN coins_count INTEGER" );

                    if ( !hasColumn( db, "user_works", "flowers_count" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN flowers_count INTEGER" );

                    if ( !hasColumn( db, "user_works", "device_info" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN device_info TEXT" );
                case 18:
                    if ( !hasColumn( db, "user_info", "music_amount" ) )
                        db.execSQL( "ALTER TABLE user_info ADD COLUMN music_amount INTEGER" );
                case 19:
                    if ( !hasColumn( db, "user_works", "type" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN type INTEGER" );

                    if ( !hasColumn( db, "user_works", "chorus_lyric" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN chorus_lyric TEXT" );

                    if ( !hasColumn( db, "user_works", "chorus_count" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN chorus_count INTEGER" );

                    if ( !hasColumn( db, "user_works", "partner_uid" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN partner_uid INTEGER" );

                    if ( !hasColumn( db, "user_works", "chorus_id" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN chorus_id INTEGER" );
                case 20:
                    if ( !hasColumn( db, "user_works", "song_music_id" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN song_music_id INTEGER" );

                    if ( !hasColumn( db, "user_works", "song_chorus_id" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN song_chorus_id INTEGER" );
                case 21:
                    if ( !hasColumn( db, "song", "music_id" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN music_id INTEGER" );

                    if ( !hasColumn( db, "song", "chorus_id" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN chorus_id INTEGER" );
                case 22:
                    if ( !hasColumn( db, "user_works", "privacy" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN privacy INTEGER" );
                case 23:
                case 24:
                case 25:
                case 26:
                    if ( !hasColumn( db, "user_works", "fid" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN fid INTEGER" );

                    if ( !hasColumn( db, "user_works", "family_name" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN family_name VARCHAR(50)" );

                    if ( !hasColumn( db, "user_works", "family_avatar" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN family_avatar VARCHAR(1000)" );

                    if ( !hasColumn( db, "user_works", "partner_fid" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN partner_fid INTEGER" );

                    if ( !hasColumn( db, "user_works", "partner_family_name" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN partner_family_name VARCHAR(50)" );

                    if ( !hasColumn( db, "user_works", "partner_family_avatar" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN partner_family_avatar VARCHAR(1000)" );
                case 27:
                case 28:
                    if ( !hasColumn( db, "song", "download_state" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN download_state INTEGER" );
                    if ( !hasColumn( db, "song", "download_progress" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN download_progress INTEGER" );
                case 29:
                    if ( !hasColumn( db, "user_works", "song_path_backup" ) )
                        db.execSQL( "ALTER TABLE user_works ADD COLUMN song_path_backup TEXT" );
                case 30:
                    if ( !hasColumn( db, "song", "music_orig" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN music_orig INTEGER" );

                    if ( !hasColumn( db, "song", "vip" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN vip INTEGER" );
                case 31:
                    // These guards matter on new files: onCreate already defines isvip, vip_level
                    // and the vip time columns, so an unguarded ALTER would fail during the replay
                    // from version 1.
                    if ( !hasColumn( db, "user_info", "isvip" ) )
                        db.execSQL( "ALTER TABLE user_info ADD COLUMN isvip INTEGER" );

                    if ( !hasColumn( db, "user_info", "vip_level" ) )
                        db.execSQL( "ALTER TABLE user_info ADD COLUMN vip_level INTEGER" );

                    if ( !hasColumn( db, "user_info", "vip_exp" ) )
                        db.execSQL( "ALTER TABLE user_info ADD COLUMN vip_exp  VARCHAR(20)" );

                    if ( !hasColumn( db, "user_info", "vip_begin_time" ) )
                        db.execSQL( "ALTER TABLE user_info ADD COLUMN vip_begin_time  VARCHAR(20)" );

                    if ( !hasColumn( db, "user_info", "vip_end_time" ) )
                        db.execSQL( "ALTER TABLE user_info ADD COLUMN vip_end_time  VARCHAR(20)" );
                case 32:
                case 33:
                    if ( !hasColumn( db, "song", "belong_uid" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN belong_uid INTEGER" );
                case 34:
                    if ( !hasColumn( db, "song", "tag" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN tag TEXT" );

                    if ( !hasColumn( db, "song", "copyright" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN copyright INTEGER" );
                case 35:
                    // Last step of the chain; an old version of 35 runs only this. Steps for later
                    // versions go after it as new cases, with DATABASE_VERSION in openGlobalDb and
                    // the 36 in onCreate raised to match.
                    if ( !hasColumn( db, "song", "show_tag" ) )
                        db.execSQL( "ALTER TABLE song ADD COLUMN show_tag INTEGER" );
            }
        }

        /**
         * The empty body replaces SQLiteOpenHelper's default, which throws. A file stored at a
         * higher version therefore opens with its schema untouched.
         */
        @Override
        public void onDowngrade( SQLiteDatabase db, int oldVersion, int newVersion ){
        }
    }

    /**
     * Helper for the per-account <uid>.db file. It uses the same version number as the global
     * helper but has its own migration chain.
     */
    private class UserDbHelper extends SQLiteOpenHelper {

        public UserDbHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version ){
            super( context, name, factory, version );
        }

        /**
         * Creates message, notices, session and my_song for a new account file, then replays the
         * user migration chain.
         */
        @Override
        public void onCreate( SQLiteDatabase db ){
            db.execSQL( "CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                         + "group_id INTEGER,opposite_id INTEGER,speak_id INTEGER,speak_name VARCHAR(150),"
                         + "type INTEGER,status INTEGER, INTEGER,body VARCHAR(1000),"
                         + "filetag VARCHAR(50),duration INTEGER,size INTEGER,read INTEGER,"
                         + "error_code INTEGER,timestamp VARCHAR(50),deprecated INTEGER)" );
            db.execSQL( "CREATE TABLE  IF NOT EXISTS notices ( "
                         + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,type INTEGER, name TEXT, uid INTEGER, timestamp TEXT,body TEXT,gift TEXT, song TEXT, comment TEXT, answer TEXT, answer_uid INTEGER)" );
            db.execSQL( "CREATE TABLE  IF NOT EXISTS session ( "
                         + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,type INTEGER, name TEXT, uid INTEGER, timestamp TEXT,body TEXT)" );
            db.execSQL( "CREATE TABLE IF NOT EXISTS my_song(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "song_id INTEGER,is_up INTEGER,time_span INTEGER,song_time INTEGER,upload_id INTEGER,"
                    + "song_name VARCHAR(100),lyric_url VARCHAR(100),type INTEGER,"
                    + "singer VARCHAR(100))" );
            // Replaying from 1 adds columns such as is_read and unread_count and creates
            // MY_TRANSACTION and clanmsg, so a new account file matches an upgraded one.
            onUpgrade( db, 1, 36 );
        }

        /**
         * Falls through like the global chain, but its cases stop at 32. An old version of 33, 34
         * or 35 matches nothing, so the schema is left as is while SQLiteOpenHelper records
         * version 36.
         */
        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ){
            AppLog.info( "RcDbHelperManager", "logined onUpgrade  old " + oldVersion + " , new " + newVersion );
            // 各 case 依次贯穿执行,从旧版本逐步升级到当前版本
            switch( oldVersion ) {
                // New files and files at version 1 start here. These ALTERs are unguarded, so they
                // assume notices and session still have their version-1 columns.
                case 1:
                    //给Notices表增加三个字段,来标识是否已阅读，暂时存储answer_id和song_id
                    db.execSQL( "ALTER TABLE notices ADD COLUMN is_read INTEGER" );
                    db.execSQL( "ALTER TABLE notices ADD COLUMN answer_id INTEGER" );
                    db.execSQL( "ALTER TABLE notices ADD COLUMN song_id INTEGER" );

                    //给Session表增加两个字段
                    db.execSQL( "ALTER TABLE session ADD COLUMN sperk_uid INTEGER" );
                    db.execSQL( "ALTER TABLE session ADD COLUMN unread_count INTEGER" );
                case 2:
                case 3:
                case 4:
                    // Clears my_song for old versions 2 to 4. Those versions also reach the delete
                    // in case 7, while versions 5 and 6 reach only that one.
                    db.delete( "my_song", null, null );
                case 5:
                case 6:
                    //给message表添加info字段
                    db.execSQL( "ALTER TABLE message ADD COLUMN info VARCHAR(1000)" );
                case 7:
                    db.delete( "my_song", null, null );
                case 8:
                    // 会话是否热聊
                    db.execSQL( "ALTER TABLE session ADD COLUMN is_hi INTEGER" );
                case 9:
                case 10:
                case 11:
                    // 是否连接耳机、话筒音量
                    db.execSQL( "ALTER TABLE my_song ADD COLUMN headset INTEGER" );
                    db.execSQL( "ALTER TABLE my_song ADD COLUMN volume INTEGER" );
                case 12:
                case 13:
                    // Guarded, so running the chain on a notices table that already has subtype
                    // skips the ALTER.
                    if ( !hasColumn( db, "notices", "subtype" ) )
                        db.execSQL( "ALTER TABLE notices ADD COLUMN subtype INTEGER" );
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    if ( !hasColumn( db, "my_song", "mode" ) )
                        db.execSQL( "ALTER TABLE my_song ADD COLUMN mode INTEGER" );

                    if ( !hasColumn( db, "my_song", "chorus_id" ) )
                        db.execSQL( "ALTER TABLE my_song ADD COLUMN chorus_id INTEGER" );
                case 20:
                case 21:
                case 22:
                case 23:
                    // IF NOT EXISTS makes this creation repeatable for any old version from 1 to
                    // 23.
                    db.execSQL( " CREATE TABLE IF NOT EXISTS MY_TRANSACTION("
                            + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "TRANSACTION_ID TEXT, "
                            + "PRODUCT_ID TEXT, "
                            + "SIGNATURE_DATA TEXT, "
                            + "SIGNATURE TEXT, "
                            + "COMPLETE_STATUS TEXT, "
                            + "TRADE_ID TEXT, "
                            + "PURCHASE_TIME TEXT)" );
                case 24:
                    db.execSQL( "CREATE TABLE  IF NOT EXISTS clanmsg ( "
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,type INTEGER, name TEXT, uid INTEGER, timestamp TEXT,body TEXT,is_read INTEGER,"
                            + "subtype INTEGER,head_img TEXT,clan_name TEXT,clan_id INTEGER,reason TEXT,answer TEXT )" );
                case 25:
                case 26:
                case 27:
                    if ( !hasColumn( db, "notices", "author" ) )
                        db.execSQL( "ALTER TABLE notices ADD COLUMN author TEXT" );

                    if ( !hasColumn( db, "notices", "answer_nick" ) )
                        db.execSQL( "ALTER TABLE notices ADD COLUMN answer_nick TEXT" );

                    if ( !hasColumn( db, "notices", "cover" ) )
                        db.execSQL( "ALTER TABLE notices ADD COLUMN cover TEXT" );
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                    // Last user step; an old version from 28 to 32 enters here and adds only
                    // song_desc.
                    if ( !hasColumn( db, "my_song", "song_desc" ) )
                        db.execSQL( "ALTER TABLE my_song ADD COLUMN song_desc TEXT" );
            }
        }

        /**
         * As in the global helper, the empty body stops SQLiteOpenHelper from throwing when the
         * stored version is higher than 36.
         */
        @Override
        public void onDowngrade( SQLiteDatabase db, int oldVersion, int newVersion ){
        }
    }

    public boolean hasColumn( SQLiteDatabase db, String tabName, String columnName ){
        boolean result = false;

        Cursor cursor = null;
        try {
            String sql = "PRAGMA table_info(" + tabName + ")";
            cursor = db.rawQuery( sql, null );
            if ( cursor != null ) {
                while( cursor.moveToNext() ) {
                    String name = cursor.getString( cursor.getColumnIndex( "name" ) );
                    if ( columnName.equals( name ) ) {
                        result = true;
                        break;
                    }
                }
            }
        }
        catch( Exception e ){
            e.printStackTrace();
        }
        finally {
            // Closing in finally releases the cursor after a match breaks the loop, after a full
            // scan and after an exception.
            if ( cursor != null ) {
                cursor.close();
            }
        }

        return result;
    }
}
