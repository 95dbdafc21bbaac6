/*
 * Collects analytics and a log of HTTP calls. Login and first-activation reports are built as
 * Base64-encoded queries and posted to ApiUrls.statsUrl by blocking clients on background threads,
 * and their handlers record success in preferences. logHttpCall queues JSON lines that
 * HttpLogWriteTask appends to a per-user file. flushHttpLog uploads and empties that file, either
 * when the count reaches reportCnt or when UploadHandler's timer fires. fetchConfigure loads
 * server settings, and applyConfig swaps them into the shared static config, which governs
 * logging, upload timing and the backup window.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.analytics.agent.CacheCleaner;
import com.facebook.appevents.AppEventsLogger;
import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpReporter {
    /**
     * Replaced as a whole by applyConfig. The static block below fills in its defaults, because
     * field initializers and static blocks run in textual order.
     */
    static ReportConfig config = new ReportConfig();

    public static void reportLogin(int loginType, int resultCode) {
        TaskExecutors.getInstance()
                .executeLong(new LoginReportTask(loginType, resultCode));
    }

    /**
     * Blocks the calling thread on a SyncHttpClient request, so it must run off the main thread,
     * as FirstUseReportTask does. Nothing is sent without a connection.
     */
    public static void reportFirstActive() {
        if (NetworkUtils.isNetworkConnected()) {
            SyncHttpClient client = new SyncHttpClient();
            StringBuilder builder = new StringBuilder();
            builder.append("cmd=PFirstActive");
            builder.append("&appKey=encore_android");
            builder.append("&mcode=");
            builder.append(DeviceInfo2.getDeviceId(HSingApplication.getInstance()));
            builder.append("&version=");
            builder.append(PackageUtils.getVersionName(HSingApplication.getInstance()));
            String params = builder.toString();
            String encoded = "";
            try {
                // NO_WRAP keeps the Base64 text on one line so it can be appended to the URL. Java
                // guarantees UTF-8 support, so the catch is not expected to run.
                encoded = Base64.encodeToString(params.getBytes("utf-8"),
                        Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = ApiUrls.statsUrl + encoded;
            client.setURLEncodingEnabled(false);
            client.post(url, new FirstUseReportHandler());
        }
    }

    public static void startFirstUseReport() {
        new Thread(new FirstUseReportTask()).start();
    }

    public static void logShareEvent(int channelId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HSingApplication.getInstance().getString(R.string.platform),
                HSingApplication.getInstance().getString(channelId));
        CacheCleaner.logEvent(HSingApplication.getInstance(), "share", params);
    }

    public static void logImEvent(String action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "" + action);
        CacheCleaner.logEvent(HSingApplication.getInstance(), "im", params);
    }

    public static void logEvent2(String key, String action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "" + action);
        CacheCleaner.logEvent(HSingApplication.getInstance(), key, params);
    }

    public static void reportStat(String clientName, String param) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://api.example/index.php?");
        builder.append("a=rapp&m=stat&type=");
        builder.append(clientName);
        HttpHelper2.postString(builder.toString(), param, null, 0, null);
    }

    // Http请求日志相关实现
    static File httpLogFile;
    static int httpLogCount;

    public static void initHttpLog() {
        // The file name is per user: uid 42 gives httplog_42 in the log directory. This must run
        // before logHttpCall, which records nothing while httpLogFile is null.
        httpLogFile = new File(FileUtils.getLogDir(), "httplog_"
                + HSingApplication.getInstance().getUid());
        httpLogCount = AppPrefs.getInstance().getInt2("httplogcount", 0);
    }

    public static void logHttpCall(String funcName, int result, int code, String msg,
                                   long startTime, long rt) {
        // 如果没有定义funclist,或者在funclist中,表示需要记录该http调用
        if (config.funcList == null || config.funcList.isEmpty()
                || config.funcList.contains(funcName)) {
            if (httpLogFile != null) {
                // Each record maps n to funcName, ct to startTime, ret to result, cret to code,
                // and msg and rt to their arguments. The line ends with CRLF and is appended on
                // the short executor.
                JSONObject j = new JSONObject();
                try {
                    j.put("n", funcName);
                    j.put("ct", startTime);
                    j.put("ret", result);
                    j.put("cret", code);
                    j.put("msg", msg);
                    j.put("rt", rt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String line = j.toString() + "\r\n";
                TaskExecutors.getInstance().executeShort(
                        new HttpLogWriteTask(line));
            }
        }
    }

    /**
     * Synchronized on the class, the same lock HttpLogWriteTask holds, so no line can be appended
     * between the read and the truncation. The count is reset and the file emptied before the
     * request is sent, and the request has no callback, so the upload's outcome never changes the
     * file.
     */
    public static synchronized void flushHttpLog() {
        if (httpLogFile != null) {
            httpLogCount = 0;
            String acs = FileUtils.readFileToString(httpLogFile);
            FileUtils.writeLine(httpLogFile, "", false);
            if (!TextUtils.isEmpty(acs)) {
                JSONObject j = new JSONObject();
                try {
                    j.put("uid", HSingApplication.getInstance().getUid());
                    j.put("dif", DeviceInfo2.getDeviceInfo().toString());
                    j.put("acs", acs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestParams params = new RequestParams();
                params.put("logdata", j.toString());
                HttpHelper2.request(config.reportUrl,
                        HttpHelper2.HttpMethod.POST, params, null, 0, null);
            }
        }
    }

    public static void fetchConfigure() {
        RequestParams params = new RequestParams();
        params.put("action", "GetConfigure");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("platform", "android");
        params.put("version", PackageUtils.getVersionName(HSingApplication.getInstance()));

        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params,
                new ConfigResponseHandler(), 0, null);
    }

    /**
     * Settings driven by the server. fromJson stores values as given, except reportFeq and
     * downloadAgentTime, which it converts from seconds to milliseconds.
     */
    public static class ReportConfig {
        String reportUrl; // 上传报告的接口地址
        int reportFeq; // 上传频次，单位毫秒
        int reportCnt; // 积累到多少条就上传
        private ArrayList<String> funcList; // 要记录哪些接口
        public int payType=0;
        public int showKtv=0;
        public int downloadSpeed;
        public int downloadAgentTime;

        public static ReportConfig fromJson(JSONObject json) {
            ReportConfig config = new ReportConfig();
            config.reportUrl = json.optString("reportUrl");
            // Converts seconds to milliseconds in int arithmetic: 3600 becomes 3,600,000. A
            // missing key gives 0, which stops UploadHandler's periodic timer. Only values up to
            // 2,147,483 seconds fit without overflow.
            config.reportFeq = json.optInt("reportFeq") * 1000;
            config.reportCnt = json.optInt("reportCnt");
            config.payType = json.optInt("pay_type");
            config.showKtv = json.optInt("show_ktv");
            // Stored so that the static block can restore payType and showKtv on the next launch,
            // before any config arrives.
            SharedPrefUtil.getInstance().putInt3("is_show_googleplay_wallet",config.payType);
            SharedPrefUtil.getInstance().putInt3("is_show_ktv_room",config.showKtv);
            JSONArray funcList = json.optJSONArray("funclist");
            // Never null after parsing. An empty or missing funclist makes logHttpCall record
            // every call, and entries that fail getString are skipped.
            config.funcList = new ArrayList<String>();
            if (funcList != null) {
                int length = funcList.length();
                for (int i = 0; i < length; i++) {
                    try {
                        String func = funcList.getString(i);
                        config.funcList.add(func);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            config.downloadSpeed = json.optInt("downloadSpeed");
            config.downloadAgentTime = json.optInt("downloadAgentTime") * 1000;
            return config;
        }
    }

    /**
     * Created during class initialization, so it binds to the Looper of whichever thread first
     * loads HttpReporter, and that thread must have one.
     */
    static Handler handler = new UploadHandler();

    static {
        // Defaults until fetchConfigure succeeds: an upload period of 86,400,000 ms, while
        // reportUrl stays null and reportCnt 0, so log lines are dropped until then.
        config.reportFeq = 24*60*60 * 1000; // 24小时
        config.downloadSpeed = 50;
        config.downloadAgentTime = 24*60*60 * 1000;
        config.payType=SharedPrefUtil.getInstance().getInt3("is_show_googleplay_wallet",0);
        config.showKtv=SharedPrefUtil.getInstance().getInt3("is_show_ktv_room",0);
    }

    static void applyConfig(String jsonData) {
        try {
            // A null or malformed jsonData throws here and is caught, so the previous config stays
            // in place. On success the whole object is swapped without locking.
            JSONObject j = new JSONObject(jsonData);
            config = ReportConfig.fromJson(j);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ReportConfig getConfig() {
        return config;
    }

    /**
     * True only while a nonzero backupTime lies within config.downloadAgentTime ms of now. With
     * the 24 h default, a time set at T gives true at T+1 h; at T+25 h the time is cleared and
     * false is returned. With no stored time, now minus 0 exceeds the window, so setBackup(false)
     * runs.
     */
    public static boolean isBackupValid(){
        boolean isBackup = true;
        long backupTime = SharedPrefUtil.getInstance().getLong3("backupTime",0l);
        if(System.currentTimeMillis()-backupTime>config.downloadAgentTime){
            AppLog.info("TEST","isBackup time out");
            setBackup(false);
            backupTime =0l;

        }
        AppLog.info("TEST","isBackup "+(backupTime!=0l));
        return backupTime==0l? false:isBackup;
    }
    /**
     * true records the current time only when none is stored, so repeated calls don't move the
     * start of the window; false stores 0.
     */
    public static void setBackup(boolean backup){
        AppLog.info("TEST","setBackup "+backup);
        long backupTime=0;
        if(backup){
            backupTime=SharedPrefUtil.getInstance().getLong3("backupTime",0l);
            if(backupTime==0l){
                backupTime = System.currentTimeMillis();
            }
        }
        SharedPrefUtil.getInstance().putLong3("backupTime",backupTime);
        AppLog.info("TEST","setBackup set backupTime "+ DateFormatUtils.formatListTime(
                HSingApplication.getInstance(),backupTime));

    }
    public static void logFacebookEvent(Context context, String eventName){
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(eventName);
    }
}
