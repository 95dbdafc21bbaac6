package com.quavovo.hsing.model;

import org.json.JSONObject;

/**
 * The device a work was recorded on, as the uploader reported it: system, brand, model, network,
 * version, headset and volume.
 */
public class DeviceInfo {

	public String mBrand;
	public boolean mHeadSet;
	private JSONObject json;

	public static DeviceInfo parseDeviceInfoFromSongFriendsJson(JSONObject json) {
		DeviceInfo info = new DeviceInfo();
		info.json = json;
		info.mBrand = json.optString("brand", null);
		info.mHeadSet = json.optBoolean("headset");
		return info;
	}

	/**
	 * The whole report as JSON text, to store and parse again.
	 */
	public String getJsonInfo() {
		return json.toString();
	}
}
