/*
 * Sends GET and POST requests and file downloads through one shared loopj SyncHttpClient with a
 * cached user-agent string. get and post first load an SSL socket factory from an asset
 * certificate; download does not. Settings applied to the shared client stay for later calls.
 */
package com.quavovo.hsing.utils.http;

import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.PackageUtils;
import com.quavovo.hsing.utils.SslSocketFactoryImpl;
import com.quavovo.hsing.utils.ApiUrls;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpHelper {

	private static AsyncHttpClient asyncClient = new AsyncHttpClient();
	/**
	 * SyncHttpClient runs each request on the calling thread, so these methods block until the
	 * handler has been called.
	 */
	private static SyncHttpClient syncClient = new SyncHttpClient();
	static String userAgent = null;
	public static String getUserAgent(){
		// Built once from the app version, OS release and app name, then reused for every call.
		if(userAgent == null){
			userAgent = "Android_version="+PackageUtils.getVersionName(HSingApplication.getInstance())+";system="+Build.VERSION.RELEASE+",app="+ApiUrls.appName;
		}
		return userAgent;
	}
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if(syncClient == null){
			syncClient = new SyncHttpClient();
		}
		// A new factory is loaded on every call; when it is null, the client keeps whatever
		// factory it had before.
		SSLSocketFactory sslSocketFactory = SslSocketFactoryImpl.fromAssetCertificate(HSingApplication.getInstance());
		if (sslSocketFactory != null) {
			syncClient.setSSLSocketFactory(sslSocketFactory);
		} else {
			Log.w("ssl", "ssl socket factory is null!");
		}
		syncClient.setUserAgent(getUserAgent());
		syncClient.get(url, params, responseHandler);
	}

	public static void post(String url,
			RequestParams params, int timeout, AsyncHttpResponseHandler responseHandler) {
		if(syncClient == null){
			syncClient = new SyncHttpClient();
		}
		SSLSocketFactory sslSocketFactory = SslSocketFactoryImpl.fromAssetCertificate(HSingApplication.getInstance());
		if (sslSocketFactory != null) {
			syncClient.setSSLSocketFactory(sslSocketFactory);
		} else {
			Log.w("ssl", "ssl socket factory is null!");
		}
		syncClient.setUserAgent(getUserAgent());
		// The timeout stays set on the shared client and also applies to later get and download
		// calls.
		syncClient.setTimeout(timeout);
		syncClient.post(url, params, responseHandler);
	}

	public static void download(final String url, final FileAsyncHttpResponseHandler responseHandler) {
		if(syncClient == null){
			syncClient = new SyncHttpClient();
		}
		// No SSL factory is set here, so HTTPS downloads use whatever factory an earlier get or
		// post left.
		syncClient.setUserAgent(getUserAgent());
		syncClient.get(url, responseHandler);
	}
}
