/*
 * One gift type with name, image, price, amount and vip flag, parsed from JSON in which each key
 * is optional.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongMenuGiftItem implements Serializable {
	private static final long serialVersionUID = 560757436768710821L;
	public static final String IMAGE_FLOWER = "image_flower";
	/**
	 * A gift parsed without an "id" key also has mId 0, which equals ID_FLOWER.
	 */
	public static final int ID_FLOWER = 0;

	public String mName;
	public String mImage;
	public int mId;
	public int mPrice;
	public int mAmount;
	/**
	 * The parser never sets mIsFree, so it starts as false.
	 */
	public boolean mIsFree;
	/**
	 * The vip value is kept as the raw integer from JSON.
	 */
	public int isVip;

	public static FriendsSongMenuGiftItem parseFriendsSongMenuGiftItemFromJson(JSONObject json) throws JSONException {
		FriendsSongMenuGiftItem item = new FriendsSongMenuGiftItem();
		if (json.has("id")) {
			item.mId = json.getInt("id");
		}
		if (json.has("name")) {
			item.mName = json.getString("name");
		}
		if (json.has("price")) {
			item.mPrice = json.getInt("price");
		}
		if (json.has("image")) {
			item.mImage = json.getString("image");
		}
		if (json.has("amount")) {
			item.mAmount = json.getInt("amount");
		}
		if (json.has("vip")) {
			item.isVip = json.getInt("vip");
		}
		return item;
	}

}
