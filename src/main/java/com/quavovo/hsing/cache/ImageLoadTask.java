/*
 * Asks Universal Image Loader for a 256x256 bitmap from a URL and posts the outcome as an event
 * tagged with the caller's sequence number. The constructor fixes the options: memory and disk
 * caching, RGB_565 pixels and exact scaling. load() starts the request, and ImageLoadCallback
 * posts on completion or failure.
 */
package com.quavovo.hsing.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;

public class ImageLoadTask {
	private Event result = new Event(103);
	private com.nostra13.universalimageloader.core.assist.ImageSize imageSize;
	private DisplayImageOptions options;
	private String url;
	
	public ImageLoadTask(int seq, String url) {
		// The payload lets a listener match the event to its request when several loads are
		// running at once.
		result.payload = seq;
		this.url = url;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading((Drawable)null)
		.showImageForEmptyUri((Drawable)null)
		.showImageOnFail((Drawable)null)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
		.build();
		// RGB_565 uses two bytes per pixel, so a 256x256 result takes 256 * 256 * 2 = 131072
		// bytes.
		imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(256, 256);
	}
	
	public void load() {
		ImageLoader.getInstance().loadImage(url, imageSize, options, new ImageLoadCallback());
	}
	
	private class ImageLoadCallback implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

		@Override
		public void onLoadingStarted(String uri, View view) {
		}

		@Override
		public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
			result.cacheHit = false;
			EventDispatcher.getInstance().post(result);
		}

		@Override
		public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
			result.response = bitmap;
			result.cacheHit = true;
			EventDispatcher.getInstance().post(result);
		}

		/**
		 * Cancellation posts nothing, so a listener waiting on this sequence number gets no event.
		 */
		@Override
		public void onLoadingCancelled(String uri, View view) {
			
		}
	}
}
