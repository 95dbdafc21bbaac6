/*
 * Plain holder pairing a distance string and a refresh time with a user's uid and profile.
 */
package com.quavovo.hsing.model;

public class NearbyFriend {

	public String distance;
	public int refresh_time;
	public int uid;
	public UserInfo userInfo;
	
}
