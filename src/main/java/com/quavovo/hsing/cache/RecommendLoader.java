/*
 * Loads home recommendation modules from the server or from JSON files in the download directory,
 * and posts every outcome through one Event per loader. dispatch picks the work by the event id
 * given to the constructor. It queues a small task that calls back into fetchHome, loadFromCache,
 * fetchMoreById or loadMoreFromCache. RecommendHomeCallback and RecommendMoreCallback write the
 * raw network body to the file that the matching cache method reads: recommend_module_json for the
 * home list, and recommend_module_json followed by moduleId for a single module.
 */
package com.quavovo.hsing.cache;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendLoader {
    private int type;
    /**
     * Read by RecommendMoreCallback to name the per-module cache file; it stays 0 with the
     * one-argument constructor, which gives recommend_module_json0.
     */
    int moduleId;
    /**
     * Shared with the callbacks, which set flags and response on it directly; with event 514 the
     * network task and the cache task both fill and post this same object.
     */
    Event result;
    public RecommendLoader(int eventId) {
        type = eventId;
        result = new Event(eventId);
    }

    public RecommendLoader(int eventId, int id) {
        type=eventId;
        result=new Event(eventId);
        moduleId=id;
    }

    public void dispatch(){
        // Ids other than 512 to 515 match no case and start nothing.
        switch (type) {
            case 512:
                TaskExecutors.getInstance().executeLong(new RecommendHomeTask(this));
                break;
            case 513:
                TaskExecutors.getInstance().executeShort(new RecommendLocalLoadTask(this));
                break;
            case 514:
                TaskExecutors.getInstance().executeLong(new RecommendMoreByIdTask(this));
                // no break: the local cache is loaded as well
            case 515:
                TaskExecutors.getInstance().executeShort(new RecommendMoreLocalTask(this));
                break;
        }
    }

    public void loadFromCache(){
        String jsonPath = FileUtils.getDownloadDir() + "/recommend_module_json";
        result.cacheHit = false;
        String jsonStr = readCachedFile(jsonPath);
        // TextUtils.isEmpty covers both a null and an empty read, so a missing cache file posts
        // the result with cacheHit false.
        if(TextUtils.isEmpty(jsonStr)){
            EventDispatcher.getInstance().post(result);
        }else{
            try{
                JSONObject json = new JSONObject(jsonStr);
                if(json.has("response_data")){
                    ArrayList<RecomModule> recommends = parseModules(json.getJSONArray("response_data"));
                    if (recommends.size() > 0) {
                        result.cacheHit = true;
                        result.response = recommends;
                    } else {
                        result.success = true;
                    }
                }
                EventDispatcher.getInstance().post(result);
            } catch (JSONException e) {
                // Corrupt cache JSON is only logged, and no event is posted.
                e.printStackTrace();
            }
        }
    }

    public void fetchHome(){
        // Cleared before the request; RecommendHomeCallback sets it again only when modules
        // arrive.
        result.cacheHit = false;
        RequestParams params = new RequestParams();
        params.put("action", "GetHomeRecommList");
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params,
                new RecommendHomeCallback(this), 0, null);
    }

    public void loadMoreFromCache(){
        // One file per module, e.g. moduleId 7 reads <download dir>/recommend_module_json7.
        String jsonPath = FileUtils.getDownloadDir() + "/recommend_module_json" + moduleId;
        String jsonStr = readCachedFile(jsonPath);

        // An empty or missing file posts the result without changing any of its fields.
        if(TextUtils.isEmpty(jsonStr)){
            EventDispatcher.getInstance().post(result);
        }else{
            try{
                JSONObject json = new JSONObject(jsonStr);
                if(json.has("response_data")){
                    RecomModule recomModule = RecomModule.parseMoreSongFromJson(json
                            .getJSONObject("response_data"));
                    if (recomModule != null) {
                        result.cacheHit = true;
                        result.response = recomModule;
                    }else {
                        result.success = true;
                    }
                }
                EventDispatcher.getInstance().post(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchMoreById(){
        result.cacheHit = false;
        RequestParams params = new RequestParams();
        params.put("action", "GetMoreHomeRecommById");
        params.put("id", "" + moduleId);
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params,
                new RecommendMoreCallback(this), 0, null);
    }

    public String readCachedFile(String path){
        File file = new File(path);
        File dir = file.getParentFile();
        // The parent directory is created if absent; what a missing file returns is left to
        // FileUtils.readFileToString.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return FileUtils.readFileToString(file);
    }

    public void writeCachedFile(String path, String content){
        File file = new File(path);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.writeLine(file, content, false);
    }

    public ArrayList<RecomModule> parseModules(JSONArray recommArray) throws JSONException {
        ArrayList<RecomModule> recommends = new ArrayList<RecomModule>();
        // A null array yields an empty list, which callers report as success with no data; entries
        // the model parser turns into null are dropped, and a non-object entry throws
        // JSONException to the caller.
        if (recommArray != null) {
            for (int i = 0; i < recommArray.length(); i++) {
                RecomModule recomModule = RecomModule.parseModuleFromJson(recommArray.getJSONObject(i));
                if (recomModule != null) {
                    recommends.add(recomModule);
                }
            }
        }

        return recommends;
    }
}
