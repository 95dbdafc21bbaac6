/*
 * Sends a string body by POST with the Apache client on a pool thread, then posts
 * PostSuccessRunnable or PostFailureRunnable to the main handler.
 */
package com.quavovo.hsing.utils.http;

import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

final class PostTask implements Runnable {

    final String url;

    final String body;

    final ResultCallback callback;

    final int resultCode;

    final Object tag;

    PostTask(String url, String body, ResultCallback callback, int resultCode, Object tag) {
        this.url = url;
        this.body = body;
        this.callback = callback;
        this.resultCode = resultCode;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            // The body is logged only when both url and body are set.
            if (this.url != null && this.body != null) {
                AppLog.info("HttpsUtils", this.url + " ---> " + this.body);
            }
            HttpPost httpPost = new HttpPost(this.url);
            // The body is sent as a UTF-8 StringEntity.
            httpPost.setEntity(new StringEntity(this.body, "utf-8"));
            // Each run builds a new client with the app's user agent.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpProtocolParams.setUserAgent(httpClient.getParams(), HttpHelper.getUserAgent());
            HttpResponse response = httpClient.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            // Only 200 counts as success, so the body of any other status is not read and only the
            // status code is passed on.
            if (status == HttpURLConnection.HTTP_OK) {
                String result = EntityUtils.toString(response.getEntity());
                HttpHelper2.mainHandler.post(new PostSuccessRunnable(this, result));
            } else {
                HttpHelper2.mainHandler.post(new PostFailureRunnable(this, status));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            HttpHelper2.mainHandler.post(new PostFailureRunnable(this, -1));
        } catch (IOException e) {
            e.printStackTrace();
            HttpHelper2.mainHandler.post(new PostFailureRunnable(this, -1));
        }
    }
}
