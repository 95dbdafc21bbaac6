/*
 * Handles the GetMoreHomeRecommById response for one module of a RecommendLoader and posts the
 * loader's shared result once. On status 200, response_data is read as a single object. A parsed
 * module becomes the response, and the raw body is saved under that module's cache file, e.g.
 * moduleId 3 writes recommend_module_json3, which loadMoreFromCache reads. A null module sets
 * success, a JSON error sets parseError, and any other status sets netInvalid.
 */
package com.quavovo.hsing.cache;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.json.JSONException;
import org.json.JSONObject;

class RecommendMoreCallback implements HttpHelper2.ResultCallback {
    final RecommendLoader owner;

    RecommendMoreCallback(RecommendLoader loader) {
        owner = loader;
    }

    @Override
    public void onResult(int statusCode, String body, int requestId,Object tag) {
        if (statusCode == 200) {
            try{
                JSONObject json = new JSONObject(body);
                if(json.has("response_data")){
                    RecomModule recomModule = RecomModule.parseMoreSongFromJson(json
                            .getJSONObject("response_data"));
                    if (recomModule != null) {
                        owner.result.cacheHit = true;
                        owner.result.response = recomModule;

                        String jsonPath = FileUtils.getDownloadDir()
                                + "/recommend_module_json"
                                + owner.moduleId;
                        owner.writeCachedFile(jsonPath, body);
                    }else {
                        owner.result.success = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                owner.result.parseError = true;
            }
        }else{
            owner.result.netInvalid = true;
        }

        EventDispatcher.getInstance().post(owner.result);
    }
}
