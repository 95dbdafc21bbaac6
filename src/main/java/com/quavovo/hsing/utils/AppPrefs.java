/*
 * Keeps per-user settings in Android SharedPreferences through one shared instance that is built
 * when the class loads. Each read and write reopens the preferences file named after the current
 * application uid, so values follow whichever user is signed in at the moment of the call. Typed
 * get/put helpers do the storage work, and the named accessors wrap them with fixed keys and
 * defaults.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavovo.hsing.HSingApplication;

public class AppPrefs {
    /**
     * Built once in the static initializer from the application object, so the application
     * instance must already exist when this class is first used.
     */
    private static AppPrefs instance;
    private SharedPreferences prefs;
    private Context context;
    private final String imageMd5Key = "image_md5";
    private final String versionCodeKey = "versioncode";

    static
    {
        instance = new AppPrefs(HSingApplication.getInstance());
    }

    private AppPrefs(Context context)
    {
        this.prefs = null;
        this.context = null;

        this.context = context;
    }

    /**
     * Reopens the file on every call, so a change of uid between two calls switches to that user's
     * file instead of keeping the first one opened.
     */
    private SharedPreferences getPrefs()
    {
        reloadPrefs();

        return this.prefs;
    }

    public void reloadPrefs()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = this.context.getSharedPreferences(getPrefsName(), 0);
    }

    private String getPrefsName()
    {
        // The name embeds the current uid, so uid 42 reads and writes a file named gametalk_42,
        // and each user keeps separate values.
        return "gametalk_" + HSingApplication.getInstance().getUid();
    }

    public static AppPrefs getInstance()
    {
        return instance;
    }

    public String getBindFacebookName()
    {
        return getString2("bind_facebook_name", null);
    }
    public void setBindFacebookName(String name) {
        putString2("bind_facebook_name", name);
    }
    public String getBindMobile() {
        return getString2("bind_mobile", null);
    }

    public void setBindMobile(String mobile) {
        putString2("bind_mobile", mobile);
    }

    public boolean isAllowUseContacts() {
        return getBoolean2("allow_use_contacts", false);
    }

    public void setAllowUseContacts(boolean value) {
        putBoolean2("allow_use_contacts", value);
    }

    public int getMusicAmount() {
        return getInt2("music_amount", 0);
    }

    public void setMusicAmount(int musicAmount) {
        putInt2("music_amount", musicAmount);
    }
    public void setDailyReportResult(boolean result){
        putBoolean2("daily_report_result", result);
    }
    public void setDailyReportTime(long time){
        putLong2("daily_report_time", time);
    }
    public void setReadNewActivity(String time){
        putString2("read_new_activity", time);
    }
    /**
     * Like the other put helpers, this uses commit(), which writes synchronously on the calling
     * thread; its boolean result is discarded.
     */
    public void putBoolean2(String key, boolean value)
    {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean2(String key, boolean defaultValue)
    {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public void putInt2(String key, int value)
    {
        getPrefs().edit().putInt(key, value).commit();
    }

    public int getInt2(String key, int defaultValue)
    {
        return getPrefs().getInt(key, defaultValue);
    }

    public void putLong2(String key, long value)
    {
        getPrefs().edit().putLong(key, value).commit();
    }

    public long getLong2(String key, long defaultValue)
    {
        return getPrefs().getLong(key, defaultValue);
    }

    public void putString2(String key, String value)
    {
        getPrefs().edit().putString(key, value).commit();
    }

    public String getString2(String key, String defaultValue)
    {
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * Message reminders read as on until they are explicitly stored, unlike allow_use_contacts,
     * which reads as false when unset.
     */
    public boolean isRemindIfMessage() {
        return getBoolean2("remind_ifmessage", true);
    }

    public void setRemindIfMessage(boolean remindIfMessage) {
        putBoolean2("remind_ifmessage", remindIfMessage);
    }

    public boolean isRemindIfMessageBackground() {
        return getBoolean2("remind_ifmessage_background", true);
    }

    public void setRemindIfMessageBackground(boolean remindIfMessageBackground) {
        putBoolean2("remind_ifmessage_background", remindIfMessageBackground);
    }

    public boolean isRemindVibrate() {
        return getBoolean2("remind_vibrate", true);
    }

    /**
     * The value is unboxed before storing, so it must not be null.
     */
    public void setTheTimeSaveLog(Long value)
    {
        putLong2("the_time_save_log", value.longValue());
    }
    /**
     * Returns 0 when no time has been saved for the current user.
     */
    public Long getTheTimeSaveLog()
    {
        return Long.valueOf(getLong2("the_time_save_log", 0L));
    }

    /**
     * Each room gets its own key, so room 12 stores its password under kroom_password_12.
     */
    public void setKroomPassword(int kroomId, String password)
    {
        putString2("kroom_password_" + String.valueOf(kroomId), password);
    }
    /**
     * An unknown room yields an empty string rather than null.
     */
    public String getKroomPassword(int kroomId)
    {
        return getString2("kroom_password_" + String.valueOf(kroomId), "");
    }
}
