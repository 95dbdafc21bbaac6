/*
 * Runs HTTP requests on the short-task pool and hands their results back through callbacks.
 * postString sends a raw string body through PostTask. request and requestAsync queue a
 * RequestTask, which calls doRequest on a pool thread. doRequest wraps a plain ResultCallback in a
 * ResultHandlerAdapter, derives a short stats name from the action parameter or the URL file name,
 * and hands the request to HttpHelper. ResponseHandler turns each loopj event into a Runnable that
 * runs on the main looper, or on the calling thread when the handler is synchronous.
 */
package com.quavovo.hsing.utils.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.km.kmusic.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.HttpReporter;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 提供两种异步请求方式：
 * 1. 直接用 DefaultHttpClient 提交字符串
 * 2. 通过 HttpHelper 发送带参数的 GET/POST 请求
 * 请求都交给线程池执行
 */
public class HttpHelper2 {
    /**
     * Shared with PostTask and the ResponseHandler subclasses so that every result reaches its
     * callback on the main thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static HashMap<String, Long> timestamps = new HashMap<String, Long>();

    /**
     * Maps server error codes to localized text; the map is filled once, when the class is first
     * loaded.
     */
    private static HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();

    static {
        // The application instance must already exist when this class first loads, because every
        // message is read from its resources.
        HSingApplication app = HSingApplication.getInstance();
        errorMessages.put(1062, app.getString(R.string.error_1062));
        errorMessages.put(10001, app.getString(R.string.error_10001));
        errorMessages.put(10002, app.getString(R.string.error_10002));
        errorMessages.put(10003, app.getString(R.string.error_10003));
        errorMessages.put(10004, app.getString(R.string.error_10004));
        errorMessages.put(10005, app.getString(R.string.error_10005));
        errorMessages.put(10006, app.getString(R.string.error_10006));
        errorMessages.put(10007, app.getString(R.string.error_10007));
        errorMessages.put(10008, app.getString(R.string.error_10008));
        errorMessages.put(10009, app.getString(R.string.error_10009));
        errorMessages.put(10010, app.getString(R.string.error_10010));
        errorMessages.put(10011, app.getString(R.string.error_10011));
        errorMessages.put(10012, app.getString(R.string.error_10012));
        errorMessages.put(10013, app.getString(R.string.error_10013));
        errorMessages.put(10020, app.getString(R.string.error_10020));
        errorMessages.put(10021, app.getString(R.string.error_10021));
        errorMessages.put(10022, app.getString(R.string.error_10022));
    }

    /**
     * Subclasses implement onSuccessResult and onFailureResult and may override onRequestStart and
     * onProgressUpdate; the loopj callbacks are final so that each event goes through
     * postRunnable.
     */
    public static abstract class ResponseHandler extends AsyncHttpResponseHandler {

        private long startTime;

        /**
         * After doRequest this holds the short stats name, such as "getList", rather than the full
         * URL, and it is also used in the log lines.
         */
        String url;

        private boolean synchronous = false;

        public ResponseHandler() {
            this(false);
        }

        public ResponseHandler(boolean synchronous) {
            this.synchronous = synchronous;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Skipped when no name was set. With startTime 5,250 ms, timestamp is 5 seconds, and
         * costTime is the time in ms since onStart.
         */
        void reportStats(int code, int status, String log) {
            if (!TextUtils.isEmpty(this.url)) {
                long costTime = System.currentTimeMillis() - startTime;
                long timestamp = startTime / 1000L;
                HttpReporter.logHttpCall(this.url, code, status, log, costTime, timestamp);
            }
        }

        /**
         * Null runnables are ignored. A synchronous handler runs the callback at once on the
         * thread that raised the event; otherwise the callback is queued on the main looper.
         */
        @Override
        protected void postRunnable(Runnable runnable) {
            if (runnable != null) {
                if (this.synchronous) {
                    runnable.run();
                } else {
                    mainHandler.post(runnable);
                }
            }
        }

        public void onRequestStart() {

        }

        public void onProgressUpdate(int bytesWritten, int totalSize) {

        }

        public abstract void onSuccessResult(int statusCode, Header[] headers, byte[] responseBody);

        public abstract void onFailureResult(int status, Header[] headers, byte[] body, Throwable error);

        @Override
        public final void onStart() {
            // Set before the start callback is posted, so the cost that reportStats logs covers
            // the whole request.
            startTime = System.currentTimeMillis();
            postRunnable(new StartRunnable(this));
        }

        @Override
        public final void onProgress(int bytesWritten, int totalSize) {
            postRunnable(new ProgressRunnable(this, bytesWritten, totalSize));
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            postRunnable(new SuccessRunnable(this, statusCode, headers, responseBody));
        }

        @Override
        public final void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
            postRunnable(new FailureRunnable(this, status, headers, body, error));
        }
    }

    public enum HttpMethod {
        GET("GET"),
        POST("POST");

        private String value;

        HttpMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public static interface ResultCallback {
        public void onResult(int status, String result, int resultCode, Object tag);
    }

    public static interface ProgressCallback extends ResultCallback {
        public void onStart2();

        public void onProgress4(long total, long progress);
    }

    /**
     * Returns at once; PostTask does the network work on a pool thread and posts the result back.
     */
    public static void postString(String url, String content, ResultCallback callback, int resultCode, Object tag) {
        TaskExecutors.getInstance().executeShort(new PostTask(url, content, callback, resultCode, tag));
    }

    public static void request(String url, HttpMethod method, RequestParams params, ResultCallback callback, int resultCode, Object tag) {
        // Passes timeout 0 and a null handler, so doRequest builds a ResultHandlerAdapter around
        // the callback.
        HttpHelper2.requestAsync(url, method, params, callback, 0, resultCode, tag, null);
    }

    /**
     * The timeout argument is not stored in RequestTask, which always hands doRequest 0.
     */
    public static void requestAsync(final String url, final HttpMethod method, final RequestParams params, final ResultCallback callback, final int timeout, final int resultCode, final Object tag, final ResponseHandler handler) {
        TaskExecutors.getInstance().executeShort(new RequestTask(url, method, params, callback, resultCode, tag, handler));
    }

    /**
     * A null or empty url does nothing after the log line: no request is sent and no callback
     * fires.
     */
    public static void doRequest(String url, final HttpMethod method, final RequestParams params, final ResultCallback callback, final int timeout, final int resultCode, final Object tag, final ResponseHandler responseHandler) {
        AppLog.info("HttpsUtils", url + "?" + (params != null ? params.toString() : ""));
        if (!TextUtils.isEmpty(url)) {
            ResponseHandler handler = responseHandler;
            // A caller-supplied handler takes precedence, and callback, resultCode and tag are
            // then left unused.
            if (handler == null) {
                handler = new ResultHandlerAdapter(callback, resultCode, tag);
            }
            // 统计用的名称：优先取 action 参数，否则取 url 中的文件名
            String subject = null;
            try {
                if (params != null) {
                    String content = params.toString();
                    // For a params string "page=2&action=getList&uid=5", the text after "action"
                    // plus one character (the "=") is taken and cut at the next "&", giving
                    // "getList".
                    int start = content.indexOf("action");
                    if (start >= 0) {
                        subject = content.substring(start + "action".length() + 1);
                        int end = subject.indexOf("&");
                        if (end >= 0) {
                            subject = subject.substring(0, end);
                        }
                    }
                }
                if (subject == null) {
                    int start2 = url.lastIndexOf("/") + 1;
                    subject = url.substring(start2);
                    int end2 = subject.indexOf(".php");
                    if (end2 > 0) {
                        subject = subject.substring(0, end2);
                    } else {
                        int end3 = subject.indexOf(".json");
                        if (end3 > 0) {
                            subject = subject.substring(0, end3);
                        }
                    }
                }
            } catch (Exception e) {
                // A parsing error only drops the derived name, and the full url is then used as
                // the stats name.
                e.printStackTrace();
            }
            handler.setUrl(subject != null ? subject : url);
            // Any method other than POST, including GET, goes through HttpHelper.get.
            if (HttpMethod.POST.getValue().equals(method.getValue())) {
                HttpHelper.post(url, params, timeout, handler);
            } else {
                HttpHelper.get(url, params, handler);
            }
        }
    }

    public static String getErrorMessage(int errorCode) {
        // Returns null for codes that are not in the map.
        return errorMessages.get(Integer.valueOf(errorCode));
    }
}
