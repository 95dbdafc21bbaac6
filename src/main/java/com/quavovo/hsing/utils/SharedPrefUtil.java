/*
 * Single access point to the app's private preferences file. Typed helpers such as putInt3 and
 * getBoolean3 read and write single keys, and named accessors wrap them with fixed keys and
 * defaults. The singleton is created when the class loads, while the SharedPreferences object is
 * fetched on first use and then reused. Each write is committed synchronously on the calling
 * thread.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavovo.hsing.HSingApplication;

public class SharedPrefUtil {

    /**
     * Built during class initialization, so HSingApplication.getInstance() must already return the
     * application when any caller first touches this class.
     */
    private static SharedPrefUtil instance = new SharedPrefUtil(HSingApplication.getInstance());
    private SharedPreferences prefs = null;
    private Context context = null;


    private SharedPrefUtil(Context c) {
        this.context = c;
    }

    /**
     * Opened lazily on first access; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPrefs() {
        if (this.prefs == null) {
            this.prefs = this.context.getSharedPreferences(getPrefsName(), 0);
        }
        return this.prefs;
    }

    private String getPrefsName() {
        return "gametalk";
    }

    public static SharedPrefUtil getInstance() {
        return instance;
    }

    /**
     * Keys are namespaced by open_id: open_id abc stores under uid_abc. Unknown ids read as 0, and
     * their tokens as an empty string.
     */
    public void setUid(String open_id, int uid) {
        putInt3("uid_" + open_id, uid);
    }

    public int getUid(String open_id) {
        return getInt3("uid_" + open_id, 0);
    }

    public void setToken(String open_id, String token) {
        putString3("token_" + open_id, token);
    }

    public String getToken(String open_id) {
        return getString3("token_" + open_id, "");
    }

    public void setMyUserInfo(String json) {
        putString3("my_user_info", json);
    }

    public String getMyUserInfo() {
        return getString3("my_user_info", "");
    }

    public void setVersion(int version) {
        putInt3("version", version);
    }

    /**
     * 0 means no version is stored, and FirstUseReportTask resends the first-use report while this
     * is 0.
     */
    public int getVersion() {
        return getInt3("version", 0);
    }

    public void setReportFirstUseSuccess(boolean success) {
        putBoolean3("is_report_first_use_success", success);
    }

    public boolean isReportFirstUseSuccess() {
        return getBoolean3("is_report_first_use_success", false);
    }

    public void setFirstOpenMainPage(boolean isFirst) {
        putBoolean3("is_first_open_main_page", isFirst);
    }

    /**
     * The first-open flags default to true, so a fresh install reads each page as opened for the
     * first time until its setter stores false.
     */
    public boolean isFirstOpenMainPage() {
        return getBoolean3("is_first_open_main_page", true);
    }

    public void setFirstOpenHotMusic(boolean isFirst) {
        putBoolean3("is_first_open_hot_music", isFirst);
    }

    public boolean isFirstOpenHotMusic() {
        return getBoolean3("is_first_open_hot_music", true);
    }

    public void setFirstOpenMyPlayPage(boolean isFirst) {
        putBoolean3("is_first_open_my_play_page", isFirst);
    }

    public boolean isFirstOpenMyPlayPage() {
        return getBoolean3("is_first_open_my_play_page", true);
    }

    public void setLoginTime(long time) {
        putLong3("login_time", time);
    }

    public int getIgnoreUpdateVersion() {
        return getInt3("ignore_update_version", 0);
    }

    public void setIgnoreUpdateVersion(int version) {
        putInt3("ignore_update_version", version);
    }

    public String getSavedUpdateInfo() {
        return getString3("saved_update_info", "");
    }

    public void setSavedUpdateInfo(String info) {
        putString3("saved_update_info", info);
    }

    public void setMobile(String mobile) {
        putString3("mobile", mobile);
    }

    public void setCountryCode(int code) {
        putInt3("countrycode", code);
    }

    public void setSaveAdsInfo(String array) {
        putString3("save_ads_info", array);
    }

    public String getSaveAdsInfo() {
        return getString3("save_ads_info", "");
    }

    public int getCountryCode() {
        return getInt3("countrycode", 0);
    }

    public void setAddBelongUid(boolean is) {
        putBoolean3("is_add_belong_uid", is);
    }

    public boolean isAddBelongUid() {
        return getBoolean3("is_add_belong_uid", false);
    }

    /**
     * commit() writes to disk before it returns, and its boolean result is not checked. The other
     * put helpers behave the same way.
     */
    public void putBoolean3(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean3(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public void putInt3(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public int getInt3(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public void putLong3(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public long getLong3(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public void putString3(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    /**
     * Returns defaultValue when the key is absent. A key stored with another type makes the getter
     * throw ClassCastException.
     */
    public String getString3(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * Resets only the stored mobile number, to an empty string; uids, tokens and all other keys
     * stay.
     */
    public void clearAccount() {
        AppLog.debug("PublicSPUtil", "clear saved account in sp.");
        setMobile("");
    }

}
