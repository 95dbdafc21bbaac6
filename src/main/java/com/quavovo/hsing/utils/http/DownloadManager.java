/*
 * Downloads URLs into a ".temp" file beside the target, resuming from the temp file's length with
 * an HTTP Range request unless a restart is asked for. Each download runs as an AsyncTask on the
 * shared download executor and is kept in a static map keyed by task id, so a second request for
 * the same id and URL reuses it. A failure caused by an exception is retried up to three times
 * after growing delays, posted through the manager's Handler. Each retry uses a fresh task copy
 * because an AsyncTask cannot run twice. Progress and completion go to the task's own listener and
 * to every globally registered listener. Optionally, a SpeedReporter on the same Handler measures
 * throughput and sends a stats report.
 */
package com.quavovo.hsing.utils.http;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.PackageUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.WorksCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理器。管理下载任务。
 */
public class DownloadManager implements Handler.Callback {
    /**
     * Static, so every manager instance shares it; created lazily by startTask and dropped by
     * cancelAll. After a retry the entry holds the newest copy, so lookups by id reach the attempt
     * in flight.
     */
    private static ConcurrentHashMap<Long, DownloadTask> tasks;
    /**
     * Listeners added here get callbacks for every task, in addition to each task's own listener.
     */
    private static ArrayList<DownloadListener> listeners;
    /**
     * Delays in ms indexed by the retry count. The first failure waits 15 s, the second 30 s and
     * the third 60 s; the fourth attempt is not retried.
     */
    private static int[] retryDelays = new int[]{15000, 30000, 60000};
    /**
     * Bound to the looper of the thread that builds the manager. It carries both delayed retry
     * messages (obj is the task) and SpeedReporter runnables.
     */
    private Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        // Android's Handler runs a message's Runnable directly and skips this callback, so only
        // retry messages arrive here, with the task copy as obj.
        DownloadTask task = (DownloadTask) msg.obj;
        if (task != null) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.executeOnExecutor(TaskExecutors.getInstance().getDownloadExecutor());
            }
        }
        return true;
    }

    /**
     * 下载文件。
     * <p>
     * 如果已有同url的任务则继续该任务；文件已存在且不重新下载时直接回调listener；否则新建任务下载
     *
     * @param url            url
     * @param taskId         以便对下载任务进行取消操作，任务id
     * @param file           文件
     * @param listener       回调
     * @param restart        true:重头下载，可以重复下载。false:从未下载完的地方继续，无需重复下载
     * @param useMediaCache  true:下载完成后加入作品缓存，false:复制到目标文件
     * @param tag            上报用的标签
     * @param isSmallImage   是否统计下载速度
     */
    protected void startTask(String url, long taskId, File file,
                             DownloadListener listener, boolean restart,
                             boolean useMediaCache, String tag, boolean isSmallImage) {
        if (tasks == null) {
            tasks = new ConcurrentHashMap<Long, DownloadTask>();
        }

        // Only an equal URL reuses the entry; the same id with a different URL goes to the else
        // branch and replaces the map entry.
        if (tasks.containsKey(taskId)
                && url.equals(tasks.get(taskId).url)) {
            DownloadTask task = tasks.get(taskId);
            task.listener = listener;
            task.retryCount = 0;
            Handler oldHandler = task.handlerRef != null ? task.handlerRef.get() : null;
            if (oldHandler != null) {
                // Removes any pending retry message whose obj is this task, so handleMessage will
                // not start the task a second time after it is started here.
                oldHandler.removeCallbacksAndMessages(task);
            }
            // A task that is still waiting for its delayed retry is PENDING, so it starts now
            // instead of waiting out the delay.
            if (task.getStatus() != AsyncTask.Status.RUNNING) {
                task.executeOnExecutor(TaskExecutors.getInstance().getDownloadExecutor());
            }
        } else {
            // An existing file with restart false is reported as a success at once, with its
            // current length, and no request is made.
            if (file.exists() && !restart) {
                listener.onFinished(taskId, true, file.length(), file.getPath());
            } else {
                DownloadTask task = new DownloadTask(handler);
                // The task is registered before it runs because download publishes progress only
                // through the task found in this map.
                DownloadManager.putTask(taskId, task);
                task.url = url;
                task.taskId = taskId;
                task.file = file;
                task.listener = listener;
                task.restart = restart;
                task.useMediaCache = useMediaCache;
                task.startTime = System.currentTimeMillis();
                task.tag = tag;
                task.reportSpeed = isSmallImage;
                task.executeOnExecutor(TaskExecutors.getInstance().getDownloadExecutor());
            }
        }
    }

    private static void putTask(long taskId, DownloadTask task) {
        tasks.put(taskId, task);
    }

    /**
     * 取消任务
     *
     * @param taskId 给定的任务id
     */
    protected static void cancelTask(long taskId) {
        if (tasks != null) {
            // Removing the entry first stops progress publishing, since download looks the task up
            // by id for every chunk.
            DownloadTask task = tasks.remove(taskId);
            if (task != null) {
                // cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead
                // of onPostExecute, so no onFinished callback follows.
                task.cancel(true);
                // Forces a final speed report marked unfinished (finished = 0) for a task
                // cancelled in mid-transfer.
                if (task.reportSpeed && task.speedReporter != null) {
                    task.speedReporter.stopped = true;
                    task.speedReporter.completed = false;
                    task.speedReporter.run();
                }
            }
        }
    }

    /**
     * 取消所有的下载任务
     */
    public void cancelAll() {
        if (tasks != null) {
            for (DownloadTask t : tasks.values()) {
                t.cancel(true);
            }
            // Dropping the map means the next startTask begins with an empty one, so no cancelled
            // task can be reused by id.
            tasks.clear();
            tasks = null;
        }
    }

    /**
     * 取消指定的listener
     *
     * @param listener listener
     */
    protected void removeListener(DownloadListener listener) {
        if (tasks != null) {
            for (DownloadTask task : tasks.values()) {
                // Compared by identity; affected tasks keep running but stop calling that
                // listener.
                if (task.listener == listener) {
                    task.listener = null;
                }
            }
        }
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 添加 listener
     *
     * @param listener listener
     */
    protected void addListener(DownloadListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<DownloadListener>();
        }
        // Registering the same listener twice has no effect, so it is not called twice per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public interface DownloadListener {
        /**
         * As called from notifyProgress, the second argument is the bytes so far, including any
         * resumed offset, and the third is the expected total.
         */
        void onProgress2(long taskId, long contentLength, long totalLength, String path);

        /**
         * @param taskId  任务id
         * @param success 是否成功
         * @param size    文件尺寸
         * @param path    下载完成的路径
         */
        void onFinished(long taskId, boolean success, long size,
                        String path);
    }

    /**
     * One download attempt. AsyncTask runs once only, so each retry runs a copy made by
     * copyForRetry.
     */
    private static class DownloadTask extends AsyncTask<Object, Long, DownloadTask.DownloadResult> {

        private long taskId;
        private DownloadListener listener;
        private File file;
        private String url;
        private boolean restart = true;
        private boolean useMediaCache;
        /**
         * A weak reference, so a pending task does not hold the manager's Handler alive.
         */
        private WeakReference<Handler> handlerRef = null;
        /**
         * Counts retries already made; it indexes retryDelays and stops retrying once it reaches
         * 3.
         */
        private int retryCount;
        private long startTime;
        private String tag;
        private boolean reportSpeed;
        /**
         * Set only when speed reporting is on and the response body has started, so cancelTask may
         * find it null.
         */
        private SpeedReporter speedReporter;

        public DownloadTask(Handler handler) {
            handlerRef = new WeakReference<Handler>(handler);
        }

        @Override
        protected DownloadResult doInBackground(Object... params) {
            return doDownload(params);
        }

        /**
         * 任务取消时调用
         *
         * @param result 下载结果
         */
        @Override
        protected void onCancelled(DownloadResult result) {
            notifyCancelled(result);
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // AsyncTask calls this and onPostExecute on the main thread, so listeners are invoked
            // there.
            notifyProgress(values);
        }

        protected DownloadResult doDownload(Object... params) {
            return download(url, taskId, file, restart, useMediaCache, handlerRef.get(), reportSpeed);
        }

        /**
         * Lets download publish progress on whichever task object is currently in the map for this
         * id.
         */
        public void reportProgress(Long... values) {
            publishProgress(values);
        }

        protected void notifyProgress(Long... values) {
            super.onProgressUpdate(values);
            if (listener != null) {
                listener.onProgress2(taskId, values[0], values[1], file.getPath());
            }
            if (listeners != null) {
                for (DownloadListener l : listeners) {
                    l.onProgress2(taskId, values[0], values[1], file.getPath());
                }
            }
        }

        protected void notifyCancelled(DownloadResult result) {
            // 取消时不回调listener
        }

        protected void onDownloadFinished(DownloadResult result) {
            super.onPostExecute(result);

            Handler handler = handlerRef.get();
            // RETRY comes only from the exception path with fewer than three retries; every other
            // result ends the task.
            if (result.code == DownloadResult.RETRY) {
                if (handler != null) {
                    DownloadTask taskTemp = copyForRetry(this);
                    taskTemp.restart = false;
                    if (taskTemp != null) {
                        DownloadManager.putTask(taskId, taskTemp);
                        Message msg = Message.obtain();
                        msg.obj = taskTemp;
                        // The delay is indexed by this task's count before it is incremented: with
                        // retryCount 0 the copy runs after 15 s and carries count 1.
                        handler.sendMessageDelayed(msg, retryDelays[retryCount++]);
                    }
                }
                AppLog.info("DownloadExecutor", "RETRY " + retryCount);
            } else {
                // Measured from the start of this attempt, set in download, not from the first
                // attempt.
                result.costTime = System.currentTimeMillis() - result.startTime;
                tasks.remove(taskId);
                if (listener != null) {
                    // File.length() returns 0 when the target does not exist, as in the
                    // media-cache path, which never copies to it.
                    listener.onFinished(taskId, result.code == DownloadResult.SUCCESS, file.length(), file.getPath());
                }
                if (listeners != null) {
                    for (DownloadListener l : listeners) {
                        l.onFinished(taskId, result.code == DownloadResult.SUCCESS, file.length(), file.getPath());
                    }
                }
                HttpReporter.logHttpCall(tag, 0, result.httpCode, result.errorMessage,
                        result.costTime, result.startTime / 1000);
            }
        }

        /**
         * 因为AsyncTask对象需要每次新建，此处拷贝用于retry
         *
         * @return 拷贝的对象，用于retry
         */
        private DownloadTask copyForRetry(DownloadTask old) {
            // The copy takes the current handler and carries retryCount + 1; speedReporter is not
            // copied.
            DownloadTask task = new DownloadTask(handlerRef.get());
            task.url = old.url;
            task.taskId = old.taskId;
            task.file = old.file;
            task.listener = old.listener;
            task.restart = old.restart;
            task.useMediaCache = old.useMediaCache;
            task.retryCount = old.retryCount + 1;
            task.startTime = old.startTime;
            task.tag = old.tag;
            task.reportSpeed = old.reportSpeed;
            return task;
        }

        protected DownloadResult download(String url, long taskId, File file,
                                          boolean restart, boolean useMediaCache, Handler handler, boolean isSmallImage) {
            DownloadResult downloadResult = new DownloadResult();
            downloadResult.startTime = System.currentTimeMillis();
            InputStream is = null;
            RandomAccessFile output = null;
            try {
                // Partial data lives in "<name>.temp" next to the target, and its length is the
                // resume offset. A missing temp file has length 0, so the download starts from
                // scratch.
                File tempFile = new File(file.getParent(), file.getName() + ".temp");
                long skipOffSize = tempFile.length();
                if (restart) {
                    skipOffSize = 0;
                }
                output = new RandomAccessFile(tempFile, "rw");
                // setLength cuts the temp file to the offset, discarding old bytes on a restart.
                output.setLength(skipOffSize);
                output.seek(skipOffSize);
                if (isCancelled()) {
                    AppLog.info("DownloadExecutor", "Task is cancelled --- taskid " + taskId);
                    downloadResult.code = DownloadResult.FAIL;
                    return downloadResult;
                }
                AppLog.debug("DownloadExecutor", "execute download. url: " + url + " ,skip " + skipOffSize);
                URLConnection conn = openConnection2(url);
                // An open-ended range, e.g. "bytes=1000-" after 1000 bytes were kept.
                conn.setRequestProperty("Range", "bytes=" + skipOffSize + "-");
                conn.connect();
                if (isCancelled()) {
                    AppLog.info("DownloadExecutor", "Task is cancelled --- taskid " + taskId);
                    downloadResult.code = DownloadResult.FAIL;
                    return downloadResult;
                }
                // 判断返回码是否为HTTP_OK||HTTP_PARTIAL
                int responseCode = HttpURLConnection.HTTP_OK;
                // openConnection2 returns an HttpURLConnection, and HttpsURLConnection extends it,
                // so this first test matches both schemes.
                if (conn instanceof HttpURLConnection) {
                    responseCode = ((HttpURLConnection) conn).getResponseCode();
                } else if (conn instanceof HttpsURLConnection) {
                    responseCode = ((HttpsURLConnection) conn).getResponseCode();
                }
                downloadResult.httpCode = responseCode;

                if (responseCode == HttpURLConnection.HTTP_OK
                        || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // A 200 answer carries the whole body, so writing starts over from offset 0.
                    if (responseCode == HttpURLConnection.HTTP_OK && skipOffSize > 0) {
                        skipOffSize = 0;
                        output.setLength(0);
                        output.seek(0);
                    }
                    long contentLength = getContentLength(conn);
                    // The header gives only the remaining bytes. For example, 1000 kept plus a 206
                    // with content-length 4000 gives a total of 5000. A missing header adds 0.
                    contentLength += skipOffSize;
                    AppLog.debug("DownloadExecutor", "url: " + url + ",contentLength: " + contentLength);

                    // 输入流
                    is = conn.getInputStream();

                    byte[] buffer = new byte[4096];
                    int length = is.read(buffer);

                    SpeedReporter report = new SpeedReporter();
                    report.startTime = System.currentTimeMillis();
                    report.totalSize = contentLength;
                    if (isSmallImage) {
                        speedReporter = report;
                        // The first speed check runs 10 s after the body starts and then
                        // reschedules itself.
                        handler.sendMessageDelayed(Message.obtain(handler, report), 10 * 1000);
                    }
                    long progress = skipOffSize;
                    while (length != -1) {
                        if (isCancelled()) {
                            AppLog.info("DownloadExecutor", "Task is cancelled --- taskid " + taskId);
                            downloadResult.code = DownloadResult.FAIL;
                            return downloadResult;
                        }
                        progress += length;
                        // Counts only bytes fetched in this attempt, so resumed bytes do not raise
                        // the measured speed.
                        report.bytesRead = progress - skipOffSize;
                        output.write(buffer, 0, length);
                        if (tasks != null) {
                            DownloadTask task = tasks.get(taskId);
                            if (task != null) {
                                task.reportProgress(progress, contentLength);
                            }
                        }
                        length = is.read(buffer);
                    }
                    // The transfer completed, so a final report is sent with finished = 1.
                    if (isSmallImage && speedReporter != null) {
                        speedReporter.stopped = true;
                        speedReporter.completed = true;
                        speedReporter.run();
                    }
                    if (isCancelled()) {
                        AppLog.info("DownloadExecutor", "Task is cancelled --- taskid " + taskId);
                        downloadResult.code = DownloadResult.FAIL;
                        return downloadResult;
                    }
                    // The cache receives the temp file itself; otherwise the temp file is copied
                    // to the target path.
                    if (useMediaCache) {
                        //下载成功，写文件
                        WorksCache.getInstance().addFile(tempFile);
                    } else {
                        FileUtils.copyFile(tempFile.getPath(), file.getPath());
                    }
                    downloadResult.code = DownloadResult.SUCCESS;
                    return downloadResult;
                } else {
                    AppLog.warn("DownloadExecutor", "execute download response code: " + responseCode);
                    // 416 means the requested range is not valid, e.g. the temp file is already
                    // complete. The retry runs once from offset 0, and because it passes restart
                    // true it cannot recurse again.
                    if (!restart && responseCode == 416) {
                        return download(url, taskId, file, true, useMediaCache, handler, isSmallImage);
                    } else {
                        downloadResult.code = DownloadResult.FAIL;
                    }
                    return downloadResult;
                }
            } catch (Exception e) {
                AppLog.error("DownloadExecutor", "execute download error " + e.toString());
                downloadResult.errorMessage = e.getMessage();
                // A cancel(true) interrupt often surfaces as an exception here, so a cancelled
                // task is marked FAIL instead of being retried.
                if (isCancelled()) {
                    AppLog.info("DownloadExecutor", "Task is cancelled --- taskid " + taskId);
                    downloadResult.code = DownloadResult.FAIL;
                    return downloadResult;
                }
                // Counts 0 to 2 give RETRY, so with the delays there are at most four attempts.
                if (retryCount >= 3) {
                    downloadResult.code = DownloadResult.FAIL;
                } else {
                    downloadResult.code = DownloadResult.RETRY;
                }
                return downloadResult;
            } finally {
                // Streams close on every exit path, including the early cancellation returns.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        /**
         * Allows 10 s to connect and 40 s between reads; caching is off so resumed ranges reach
         * the server.
         */
        private URLConnection openConnection2(String url) throws IOException {
            URL serverUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(40000);
            return conn;
        }

        private long getContentLength(URLConnection conn) {
            // A missing header passes null to parseLong, which throws NumberFormatException, so
            // the length falls back to 0.
            String clStr = conn.getHeaderField("content-length");
            long contentLength = 0;
            try {
                contentLength = Long.parseLong(clStr);
            } catch (NumberFormatException e) {
                AppLog.error("DownloadExecutor", "parse response content-length error");
            }
            return contentLength;
        }

        // 返回码为|SUCCESS:下载成功|RETRY:网络错误重试|FAIL:下载失败
        public class DownloadResult {
            public static final int SUCCESS = 0;
            public static final int FAIL = 1;
            public static final int RETRY = 2;
            /**
             * Holds SUCCESS, FAIL or RETRY, set by download and read by onDownloadFinished.
             */
            private int code;
            private String errorMessage;
            private long startTime;
            /**
             * Left at 0 when the request fails before a response code is read.
             */
            private int httpCode;
            private long costTime;
        }

        /**
         * Runnable posted to the manager's Handler that checks download speed each second and
         * sends one stats report when stopped.
         */
        public class SpeedReporter implements Runnable {
            private long bytesRead;
            private long totalSize;
            private long startTime;
            private boolean stopped;
            private boolean completed;
            private boolean reported;

            @Override
            public synchronized void run() {
                // Once the report has been sent, every later call does nothing.
                if (!reported) {
                    Handler handler = handlerRef.get();
                    // Speed is in KB per second over whole seconds: 2048 KB after 4 s gives 512.
                    // Before a full second has passed it is taken over one second.
                    float bytesReadF = (bytesRead / 1024.0f);
                    int s = (int) (System.currentTimeMillis() - startTime) / 1000;
                    float v = bytesReadF / Math.max(s, 1);
                    AppLog.info("TEST", "speed  " + v + " ,s " + s);
                    // After at least 10 s below the configured speed, backup is switched on and
                    // the checks stop rescheduling.
                    if (s >= 10 && v < HttpReporter.getConfig().downloadSpeed) {
                        HttpReporter.setBackup(true);
                    } else if (!HttpReporter.isBackupValid()) {
                        if (!stopped) {
                            if (handler != null) {
                                handler.sendMessageDelayed(Message.obtain(handler, this), 1000);
                            }
                        }
                    }
                    // Stopping removes any pending run of this reporter before the report is sent.
                    if (stopped) {
                        if (handler != null) {
                            handler.removeCallbacks(this);
                        }
                        try {
                            JSONObject log = buildReport(v);
                            HttpReporter.reportStat(ApiUrls.appName + "_song_speed", log.toString());
                            reported = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            private JSONObject buildReport(float v) throws JSONException {
                JSONObject log = new JSONObject();
                log.put("uid", HSingApplication.getInstance().getUid());
                log.put("url", url);
                log.put("songid", taskId);
                log.put("speed", v);
                log.put("oversion", Build.VERSION.RELEASE);
                log.put("appversion", PackageUtils.getVersionName(HSingApplication.getInstance()));
                // Sends 0 when there is no active network, otherwise the first value of the pair
                // NetworkUtils returns.
                log.put("network", NetworkUtils.getActiveNetwork() == null ? 0 : NetworkUtils.getActiveNetwork().first);
                log.put("starttime", DateFormatUtils.formatDateTime(startTime));
                log.put("endtime", DateFormatUtils.formatDateTime(System.currentTimeMillis()));
                log.put("finished", completed ? 1 : 0);
                log.put("dsize", bytesRead);
                log.put("tsize", totalSize);
                return log;
            }


        }
    }
}
