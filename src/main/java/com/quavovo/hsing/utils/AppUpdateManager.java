/*
 * Runs the in-app update flow as one shared object. checkUpdate queues a request, and onEvent gets
 * the result as event 4001. applyUpdateInfo then decides whether to show the update dialog. The
 * listener classes react to that dialog's buttons and start the download, and events 4002 and 4003
 * report progress and completion. Which of the three system-alert dialogs is current is kept in
 * state, so setVisible can hide or restore it. checkUpdate resets the flags requesting,
 * autoShowUpdate and needRecheck, applying a result sets them, and recheckIfPending reads them.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.WindowManager;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.event.EventDispatcher.EventListener;
import com.quavovo.hsing.utils.http.HttpHelper;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomProgressDialog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager implements EventListener {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile AppUpdateManager instance = null;
    /**
     * The current dialog: -1 none, 0 update, 1 progress, 2 failed. Each show method sets it even
     * while hidden, and the listeners reset it to -1, so setVisible knows what to restore.
     */
    int state = -1;
    private Context context;
    private ConfirmDialog updateDialog;
    private String updateMessage, downloadUrl;
    private boolean visible = true;
    private ConfirmDialog failedDialog;
    private CustomProgressDialog progressDialog;
    /**
     * Copied from the last applied UpdateInfo; the quit and next-update listeners reset the
     * session when it is true.
     */
    boolean forcible = false;
    private int progress = 0;
    int latestVersionCode;
    /**
     * Set to true only after event 4001 carried fresh info. UpdateQuitListener records the ignored
     * version only then, and recheckIfPending does nothing while it is true.
     */
    boolean requesting = false;
    /**
     * When false, applyUpdateInfo shows any newer version even if the user chose to ignore it.
     */
    private boolean autoShowUpdate = true;
    /**
     * Set when a check ended without showing the update dialog, so recheckIfPending will run
     * checkUpdate again.
     */
    private boolean needRecheck = false;

    /**
     * Uses the application context, which is why the dialogs are made system-alert windows rather
     * than tied to an activity. Subscribing to 4001-4003 routes this class's own request and
     * download events back into onEvent.
     */
    private AppUpdateManager() {
        context = HSingApplication.getInstance();
        initUpdateDialog();
        initProgressDialog();
        initFailedDialog();
        EventDispatcher.getInstance().subscribe(this, 4001, 4002, 4003);
    }

    /**
     * The first null test skips the lock once the instance exists; the second stops two threads
     * that both saw null from building two managers.
     */
    public static AppUpdateManager getInstance() {
        if (instance == null) {
            synchronized (AppUpdateManager.class) {
                if (instance == null) {
                    instance = new AppUpdateManager();
                }
            }
        }

        return instance;
    }

    private void initUpdateDialog() {
        updateDialog = new ConfirmDialog(context);
        updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        updateDialog.setPositiveButton(context.getString(R.string.update_at_once), new UpdateNowListener(this));
        updateDialog.setNegativeButton(context.getString(R.string.update_quit), new UpdateQuitListener(this));
        updateDialog.setTitle(context.getString(R.string.update_app));
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
    }

    private void initProgressDialog() {
        progressDialog = new CustomProgressDialog(context, R.style.myProgressDialog);
        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    private void initFailedDialog() {
        failedDialog = new ConfirmDialog(context);
        failedDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        failedDialog.setTitle(context.getString(R.string.tip));
        failedDialog.setMessage(context.getString(R.string.update_failed));
        failedDialog.setNegativeButton(context.getString(R.string.next_update), new NextUpdateListener(this));
        failedDialog.setPositiveButton(context.getString(R.string.try_again), new RetryUpdateListener(this));
        failedDialog.setCancelable(false);
        failedDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * state is set before the visibility check, so a dialog asked for while hidden appears once
     * setVisible(true) is called.
     */
    private void showUpdateDialog() {
        state = 0;
        if (visible) {
            updateDialog.setMessage(updateMessage);
            updateDialog.show();
            updateDialog.getMessageView().setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Package-private and final so the button listeners can call it. The bar runs from 0 to 100
     * and shows the last percent received in event 4002, which also ends the message, e.g. " 42%".
     */
    final void showProgressDialog() {
        state = 1;
        if (visible) {
            progressDialog.show();
            progressDialog.getProgressBar().setMax(100);
            progressDialog.getProgressBar().setProgress(progress);
            progressDialog.setMessage(context.getString(R.string.loading_tips) + " " + progress + "%");
        }
    }

    private void showFailedDialog() {
        state = 2;
        if (visible) {
            failedDialog.show();
        }
    }

    /**
     * Clears the flags left by any earlier check before queuing the request. This also undoes an
     * earlier setAutoShowUpdate(false), so that call must come after this one.
     */
    public void checkUpdate() {
        requesting = false;
        autoShowUpdate = true;
        needRecheck = false;
        TaskExecutors.getInstance().executeLong(new CheckUpdateTask(this));
    }

    /**
     * The event starts with cacheHit false and goes to UpdateCheckHandler; onEvent reads cacheHit
     * to choose between event.response and the saved info.
     */
    final void requestUpdateInfo() {
        Event res = new Event(4001);
        res.cacheHit = false;
        HttpHelper2.requestAsync(NetworkUtils.updateUrl, HttpHelper2.HttpMethod.GET, null, null, 0, 0, null, new UpdateCheckHandler(this, res));
    }

    public static class UpdateInfo {
        public int versionCode = 0;
        public String versionName = null;
        public String downloadUrl;
        public String updateMessage = null;
        public boolean forcible;
    }

    /**
     * Every key is optional, and a missing one leaves the default. updateMessage arrives
     * Base64-encoded and is decoded with the platform charset.
     */
    static UpdateInfo parseUpdateInfo(JSONObject jo) throws JSONException {
        UpdateInfo updateInfo = new UpdateInfo();

        if (jo.has("versionCode")) {
            updateInfo.versionCode = jo.getInt("versionCode");
        }

        if (jo.has("versionName")) {
            updateInfo.versionName = jo.getString("versionName");
        }

        if (jo.has("updateMessage")) {
            String encodeMsg = jo.getString("updateMessage");
            updateInfo.updateMessage = new String(Base64.decode(encodeMsg, Base64.DEFAULT));
        }

        int curVersion = PackageUtils.getVersionCode(HSingApplication.getInstance());
        // A specialVersions entry that matches the installed version wins: its url is used, the
        // update is forced, and url and forcibleVersion are skipped. For installed 57 and
        // [{"version":57,"url":"u"}] the result is url u with forcible true.
        if (jo.has("specialVersions")) {
            String url = findSpecialVersionUrl(curVersion, jo.getString("specialVersions"));
            if (!TextUtils.isEmpty(url)) {
                updateInfo.downloadUrl = url;
                updateInfo.forcible = true;
                return updateInfo;
            }
        }

        if (jo.has("url")) {
            updateInfo.downloadUrl = jo.getString("url");
        }

        // Installed 10 with forcibleVersion 12 is forced; installed 12 is not.
        if (jo.has("forcibleVersion")) {
            int forcibleVersion = jo.getInt("forcibleVersion");
            if (curVersion < forcibleVersion) {
                updateInfo.forcible = true;
            } else {
                updateInfo.forcible = false;
            }
        }

        return updateInfo;
    }

    /**
     * Returns the url of the first entry whose version equals the given one. It returns null for
     * version 0, empty text, no match or malformed JSON. A match with no url gives "", which the
     * caller treats as no match.
     */
    private static String findSpecialVersionUrl(int version, String strVersions) {
        if (version == 0 || TextUtils.isEmpty(strVersions))
            return null;

        try {
            JSONArray jsonArr = new JSONArray(strVersions);
            int length = jsonArr.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = jsonArr.getJSONObject(i);
                if (item.has("version") && item.getInt("version") == version) {
                    return item.has("url") ? item.getString("url") : "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void startDownload() {
        TaskExecutors.getInstance().executeLong(new UpdateCheckTask(this));
    }

    /**
     * DownloadProgressHandler receives the target file, a new DownloadState, event 4002 for
     * progress and event 4003 for completion, which starts with cacheHit false. onEvent treats
     * 4003 with cacheHit true as success and takes the File from it. The path is the same for
     * every download.
     */
    final void downloadApk() {
        Event downloadEvent = new Event(4002);
        Event completeEvent = new Event(4003);
        completeEvent.cacheHit = false;

        final DownloadState downloadState = new DownloadState();
        File fileDir = new File(FileUtils.getDownloadDir());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        final File file = new File(fileDir, "hsing.apk");
        HttpHelper.download(downloadUrl, new DownloadProgressHandler(this, file, downloadState, downloadEvent, completeEvent));
    }

    /**
     * Counters shared with DownloadProgressHandler; the private constructor limits creation to
     * code inside AppUpdateManager.
     */
    static class DownloadState {
        public int percent;
        public long downloadedBytes;

        private DownloadState() {
        }
    }

    /**
     * For 4001, cacheHit true means event.response is a fresh UpdateInfo. Otherwise the info saved
     * through SharedPrefUtil is parsed and applied instead, and if parsing fails needRecheck is
     * set so recheckIfPending retries later.
     */
    @Override
    public void onEvent(Event event) {
        switch (event.id) {
            case 4001:
                if (event.cacheHit) {
                    requesting = true;
                    applyUpdateInfo((UpdateInfo) event.response);
                } else {
                    requesting = false;
                    try {
                        String strJson = SharedPrefUtil.getInstance().getSavedUpdateInfo();
                        JSONObject json = new JSONObject(strJson);
                        applyUpdateInfo(parseUpdateInfo(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        needRecheck = true;
                    }
                }
                break;
            case 4002:
                // Event 4002 carries an Integer percent; showing the progress dialog again
                // refreshes its bar and message.
                progress = (Integer) event.response;
                showProgressDialog();
                break;
            case 4003:
                progressDialog.dismiss();
                // Reset before the branch: success leaves no dialog, while failure sets state to 2
                // through showFailedDialog.
                state = -1;
                if (event.cacheHit) {
                    File apkFile = (File) event.response;
                    PackageUtils.installApk(context, apkFile.getAbsolutePath());
                    SessionUtil.resetSession();
                } else {
                    showFailedDialog();
                }
                break;
        }
    }

    /**
     * A forced update always shows the dialog. Otherwise take installed 20 and latest 30: with an
     * ignored version of 30 an automatic check only sets needRecheck, while an ignored 29 shows
     * the dialog. With autoShowUpdate false the ignored version is not consulted. A latest version
     * not above the installed one only sets needRecheck.
     */
    private void applyUpdateInfo(UpdateInfo updateInfo) {
        updateMessage = updateInfo.updateMessage;
        downloadUrl = updateInfo.downloadUrl;
        forcible = updateInfo.forcible;
        latestVersionCode = updateInfo.versionCode;
        if (updateInfo.forcible) {
            showUpdateDialog();
        } else {
            int ignoreVersion = SharedPrefUtil.getInstance().getIgnoreUpdateVersion();
            int curVersion = PackageUtils.getVersionCode(HSingApplication.getInstance());
            if (latestVersionCode > curVersion) {
                if (autoShowUpdate) {
                    if (latestVersionCode > ignoreVersion) {
                        showUpdateDialog();
                    } else {
                        needRecheck = true;
                    }
                } else {
                    showUpdateDialog();
                }
            } else {
                needRecheck = true;
            }
        }
    }

    /**
     * Only dismisses or re-shows the current dialog. state is unchanged, because each show method
     * writes the same value back, so hiding and showing can alternate freely.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (state != -1) {
            if (this.visible) {
                switch (state) {
                    case 0:
                        showUpdateDialog();
                        break;
                    case 1:
                        showProgressDialog();
                        break;
                    case 2:
                        showFailedDialog();
                        break;
                    default:
                        break;
                }
            } else {
                switch (state) {
                    case 0:
                        updateDialog.dismiss();
                        break;
                    case 1:
                        progressDialog.dismiss();
                        break;
                    case 2:
                        failedDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void setAutoShowUpdate(boolean autoShow) {
        this.autoShowUpdate = autoShow;
    }

    /**
     * Starts a new check only if the last one set needRecheck and did not bring fresh info.
     */
    public void recheckIfPending() {
        if (!requesting && needRecheck) {
            checkUpdate();
        }
    }
}
