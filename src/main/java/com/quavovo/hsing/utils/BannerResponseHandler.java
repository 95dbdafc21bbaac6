/*
 * Turns a banner HTTP response into flags and data on a caller-supplied event, then posts that
 * event once through EventDispatcher.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONException;

final class BannerResponseHandler implements HttpHelper2.ResultCallback {
	
	final EventDispatcher.Event result;
	
	BannerResponseHandler(EventDispatcher.Event result) {
		this.result = result;
	}

	@Override
	public void onResult(int statusCode, String content, int requestCode, Object tag) {
		// For a 200 reply, a non-empty list sets cacheHit, the banners and the raw JSON as tag, an
		// empty list sets only success, and a JSON error sets parseError. Any other status sets
		// netInvalid.
		if (statusCode == 200) {
			final String jsonString = new String(content);
			try {
				final ArrayList<Banner> banners = ActivityListUtils.parseBanners(jsonString);
				if (banners.size() > 0) {
					result.cacheHit = true;
					result.response = banners;
					result.tag = jsonString;
				} else {
					result.success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.parseError = true;
			}
			EventDispatcher.getInstance().post(result);
		} else {
			result.netInvalid = true;
			EventDispatcher.getInstance().post(result);
		}
	}
}
