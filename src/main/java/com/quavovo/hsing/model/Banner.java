/*
 * Holds one banner's display, link and share settings, filled by parseBannerItem from a JSON
 * object in which every key is optional.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.HSingApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable {

	public int mId;
	
	public String mName;

	public String mImage;

	public String mLink;
	
	public int mEnd;
	
	public String mShareTitle;
	
	public String mShareContent;
	
	public String mShareUrl;
	
	public String mShareImage;
	
	public int mShareEnable;

	public Banner() {
	}

	public Banner(int id, String name, String image, String link, int end) {
		mId = id;
		mName = name;
		mImage = image;
		mLink = link;
		mEnd = end;
	}
	
	/**
	 * enable_share must be exactly 1; a value of 0 or 2, or a missing key, all give false.
	 */
	public boolean isShareEnable() {
		return mShareEnable == 1;
	}

	/**
	 * A present key with a wrong type throws JSONException to the caller; absent keys leave the
	 * defaults.
	 */
	public static Banner parseBannerItem(JSONObject json) throws JSONException {
		Banner banner = new Banner();
		if (json.has("id")) {
			banner.mId = json.getInt("id");
		}
		if (json.has("name")) {
			banner.mName = json.getString("name");
		}
		if (json.has("image")) {
			banner.mImage = json.getString("image");
		}
		if (json.has("link")) {
			banner.mLink = json.getString("link");
		}
		if (json.has("end")) {
			banner.mEnd = json.getInt("end");
		}
		if (json.has("share_title")) {
			banner.mShareTitle = json.getString("share_title");
		}
		if (json.has("share_content")) {
			banner.mShareContent = json.getString("share_content");
		}
		if (json.has("share_url")) {
			// Every "#ID#" is replaced by the current user's uid, so "a?u=#ID#" with uid 42
			// becomes "a?u=42"; replaceAll treats the pattern as a regex, and this one has no
			// special characters.
			String shareUrl = json.getString("share_url");
			if (shareUrl.contains("#ID#")) {
				shareUrl = shareUrl.replaceAll("#ID#", String.valueOf(HSingApplication.getInstance().getUid()));
			}
			banner.mShareUrl = shareUrl;
		}
		if (json.has("share_image")) {
			banner.mShareImage = json.getString("share_image");
		}
		if (json.has("enable_share")) {
			banner.mShareEnable = json.getInt("enable_share");
		}
		return banner;
	}
}
