/*
 * Reads a user's circle items through UserWorksDao and posts them as an event. The constructor
 * picks event id 202 for type 0 and 212 for type 2 and stores the user id as payload. run() fills
 * the response only when the DAO returns a list.
 */
package com.quavovo.hsing.cache;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.UserWorksDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.SongFriendsCircleItem;

import java.util.ArrayList;

public class CircleItemsTask implements Runnable {
	private int userId;
	private int type;
	private Event result;
	
	public CircleItemsTask(int userId, int type) {
		this.userId = userId;
		this.type = type;
		if (type == 0) {
			this.result = new Event(202);
		} else if (type == 2) {
			this.result = new Event(212);
		}
		this.result.payload = userId;
	}
	
	
	@Override
	public void run() {
		result.cacheHit = false;
		ArrayList<SongFriendsCircleItem> cacheItems = 
				UserWorksDao.getInstance(HSingApplication.getInstance()).getUserItems(userId, type);
		// A null list leaves cacheHit false and response unset. An empty list still counts as a
		// hit.
		if (null != cacheItems) {
			result.cacheHit = true;
			result.response = cacheItems;
		}
		EventDispatcher.getInstance().post(result);
	}

}
