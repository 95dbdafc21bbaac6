/*
 * Download callback for AppUpdateManager that writes to the given file, throttles progress reports
 * through a shared DownloadState, and posts two caller-supplied events: progressEvent carrying the
 * percentage and completeEvent carrying the file or a failure flag.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

import com.quavovo.hsing.event.EventDispatcher;

class DownloadProgressHandler extends FileAsyncHttpResponseHandler {
	final AppUpdateManager updater;
	final AppUpdateManager.DownloadState progress;
	final EventDispatcher.Event progressEvent;
	final EventDispatcher.Event completeEvent;
	
	DownloadProgressHandler(AppUpdateManager manager, File file, AppUpdateManager.DownloadState state, EventDispatcher.Event p, EventDispatcher.Event c) {
		super(file);
		updater = manager;
		progress = state;
		progressEvent = p;
		completeEvent = c;
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Here downloadedBytes holds the time of the last report, so the first progress event
		// comes at least 200 ms after start.
		progress.downloadedBytes = System.currentTimeMillis();
		progress.percent = 0;
	}
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		
		// Unknown or zero totals give values outside 0..100, such as Integer.MAX_VALUE, or give
		// zero, and the check below drops them; 3,500,000 of 7,000,000 gives 50.
		int percent = (int) ((float) bytesWritten / (float) totalSize * 100);
		long now = System.currentTimeMillis();
		
		// report at most every 200 ms and only when the percentage grows
		if(percent >= 0 && percent <= 100 && now - progress.downloadedBytes >= 200 && percent > progress.percent){
			progress.downloadedBytes = now;
			progress.percent = percent;
			progressEvent.response = percent;
			EventDispatcher.getInstance().post(progressEvent);
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, File file) {
		// completeEvent is posted either way, but only an existing file sets cacheHit and
		// response.
		if(file != null && file.exists()){
			completeEvent.cacheHit = true;
			completeEvent.response = file;
		}
		EventDispatcher.getInstance().post(completeEvent);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
		completeEvent.netInvalid = true;
		EventDispatcher.getInstance().post(completeEvent);
	}
	
}
