/*
 * Runnable that reads a user's photos from PhotoDao and posts them as event 105 with the uid as
 * payload. cacheHit is true and response holds the list only when the DAO returned a non-null
 * list; otherwise the event goes out with cacheHit false.
 */
package com.quavovo.hsing.cache;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.PhotoDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.Photo;

import java.util.ArrayList;

public class PhotoLocalLoader implements Runnable{
    private Event result;
    private int uid;

    public PhotoLocalLoader(int uid) {
        this.uid = uid;
        result = new Event(105);
        result.payload=uid;
    }

    @Override
    public void run() {
        result.cacheHit = false;
        ArrayList<Photo> photos = PhotoDao.getInstance(HSingApplication.getInstance()).getPhotosOfUser(uid);
        if(photos != null){
            result.cacheHit=true;
            result.response=photos;
        }
        EventDispatcher.getInstance().post(result);
    }
}
