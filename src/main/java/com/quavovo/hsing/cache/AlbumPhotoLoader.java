/*
 * Runnable that shows one user's album photos from the local PhotoDao store and then refreshes
 * that store from the server. run reads the stored photos first. If any of them load, it posts
 * event 102 with a random sample of up to 10 image paths. It then sends a GetAlbumPhoto POST, and
 * AlbumPhotoCallback saves the returned photos, or deletes the stored ones when the server returns
 * none. The photosSaved flag links the two halves: once the local sample has been posted, the
 * network result only updates the database and no second event goes out.
 */
package com.quavovo.hsing.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.PhotoDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPhotoLoader implements Runnable{
    private Event result;
    private DisplayImageOptions displayOptions;
    private com.nostra13.universalimageloader.core.assist.ImageSize imageSize;
    /**
     * Set once an event with paths has been posted; parseResponse checks it so the network list is
     * sampled only when the local list produced nothing.
     */
    private boolean photosSaved=false;
    private int uid;

    public AlbumPhotoLoader(int uid) {
        this.uid = uid;
        // payload and response both start as the uid; response is replaced by the list of paths
        // just before posting.
        result = new Event(102);
        result.payload = uid;
        result.response = uid;
        // Images go to the disk cache only, and RGB_565 with EXACTLY scaling keeps each decoded
        // bitmap small.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // A 1x1 target makes loadImageSync decode a tiny bitmap, so the call mainly brings the
        // file into the disk cache; the returned bitmap only shows whether the path loaded.
        imageSize= new com.nostra13.universalimageloader.core.assist.ImageSize(1,1);
    }

    @Override
    public void run() {
        ArrayList<Photo> localPhotos = PhotoDao.getInstance(HSingApplication.getInstance()).getPhotosOfUser(uid);
        // A null result skips the sample, but the network request below still runs.
        if(localPhotos != null){
            cacheRandomPhotos(localPhotos);
        }

        RequestParams params = new RequestParams();
        params.put("action", "GetAlbumPhoto");
        params.put("uid", "" + uid);
        params.put("selfUid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.doRequest(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, null, 0, 0,
                null, new AlbumPhotoCallback());
    }

    // Picks up to 10 distinct random photos and posts the paths that could be loaded.
    private void cacheRandomPhotos(ArrayList<Photo> photos){
        // Caps the sample at the list size, so an empty list gives 0, the loop is skipped and
        // nextInt(0), which would throw, is never called.
        int pickedCount=Math.min(10, photos.size());
        Random rand = new Random();
        ArrayList<Integer> pickedIndexes = new ArrayList<Integer>();
        // A repeated index is discarded and drawn again; the loop ends because pickedCount never
        // exceeds the number of distinct indexes, e.g. with 3 photos all 3 indexes end up picked
        // in random order.
        while(pickedIndexes.size() < pickedCount){
            int random = rand.nextInt(photos.size());
            boolean contains = false;
            for(int n:pickedIndexes){
                if(random == n) {
                    contains = true;
                    break;
                }
            }
            if(!contains){
                pickedIndexes.add(random);
            }
        }

        ArrayList<String> paths=new ArrayList<String>();
        for(int n:pickedIndexes){
            String path = photos.get(n).path;
            // Paths whose image fails to load are dropped, so fewer than pickedCount paths can be
            // posted.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path, imageSize, displayOptions);
            if(bitmap != null){
                paths.add(path);
            }
        }
        // When no image loaded, nothing is posted and photosSaved stays false, which leaves the
        // network result free to post.
        if(paths.size() > 0){
            result.response=paths;
            EventDispatcher.getInstance().post(result);
            photosSaved = true;
        }
    }

    private class AlbumPhotoCallback extends HttpHelper2.ResponseHandler{
        public AlbumPhotoCallback() {
            super(true);
        }

        @Override
        public void onSuccessResult(int i, Header[] headers, byte[] bytes) {
            parseResponse(bytes);
        }

        @Override
        public void onFailureResult(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        }

        public void parseResponse(byte[] data){
            String jsonStr = new String(data);
            try {
                JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("response_data");
                // A non-empty array is written with savePhotos; an empty array means the server
                // has no album photos for this user, so the stored ones are deleted.
                if(jsonArray.length() > 0){
                    ArrayList<Photo> photos = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++){
                        photos.add(Photo.parseJson(jsonArray.optJSONObject(i)));
                    }
                    if(photos.size() > 0){
                        PhotoDao.getInstance(HSingApplication.getInstance()).savePhotos(uid, photos);
                        if(!photosSaved){
                            cacheRandomPhotos(photos);
                        }
                    }
                }else{
                    PhotoDao.getInstance(HSingApplication.getInstance()).deletePhotosOfUser(uid);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged: the database is left untouched and no event is
                // posted.
                e.printStackTrace();
            }
        }
    }
}
