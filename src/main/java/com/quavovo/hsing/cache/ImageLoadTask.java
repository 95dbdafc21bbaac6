package com.quavovo.hsing.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;

/**
 * The same Event instance is posted on either outcome.
 */
public class ImageLoadTask {
	private Event result = new Event(103);
	private com.c.a.b.a.e imageSize;
	private c_2 options;
	private String url;
	
	public ImageLoadTask(int seq, String url) {
		// seq travels as payload so listeners can tell concurrent loads apart.
		result.payload = seq;
		this.url = url;
		options = new c_2.a_2()
		.a((Drawable)null)
		.b((Drawable)null)
		.c((Drawable)null)
		.b(true)
		.c(true)
		.a(Bitmap.Config.RGB_565)
		.a(com.c.a.b.a.d.EXACTLY)
		.a();
		imageSize = new com.c.a.b.a.e(256, 256);
	}
	
	public void load() {
		d_2.a().a(url, imageSize, options, new ImageLoadCallback());
	}
	
	private class ImageLoadCallback implements com.c.a.b.f.a_2 {

		@Override
		public void a(String uri, View view) {
		}

		@Override
		public void a(String uri, View view, com.c.a.b.a.b_2 reason) {
			// Failure posts cacheHit false and no bitmap.
			result.cacheHit = false;
			EventDispatcher.getInstance().post(result);
		}

		@Override
		public void a(String uri, View view, Bitmap bitmap) {
			// Success posts the bitmap with cacheHit true.
			result.response = bitmap;
			result.cacheHit = true;
			EventDispatcher.getInstance().post(result);
		}

		@Override
		public void b(String uri, View view) {
			
		}
	}
}
