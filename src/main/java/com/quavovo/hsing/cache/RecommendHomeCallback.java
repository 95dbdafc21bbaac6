/*
 * Handles the GetHomeRecommList response for a RecommendLoader, fills that loader's shared result
 * and posts it once. On status 200 the response_data array is parsed with the owner's
 * parseModules. A non-empty list becomes the response, and the raw body is saved to the
 * recommend_module_json file that loadFromCache reads. An empty list sets success, and any other
 * status sets netInvalid.
 */
package com.quavovo.hsing.cache;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecommendHomeCallback implements HttpHelper2.ResultCallback {
    final RecommendLoader owner;

    RecommendHomeCallback(RecommendLoader loader) {
        owner=loader;
    }

    @Override
    public void onResult(int statusCode, String body, int requestId,Object tag) {
        if (statusCode == 200) {
            try{
                JSONObject json = new JSONObject(body);
                // Without response_data no flag is set, but the result is still posted below.
                if(json.has("response_data")){
                    JSONArray recommArray=json.getJSONArray("response_data");
                    ArrayList<RecomModule> recommends = owner.parseModules(recommArray);
                    if(recommends.size() > 0){
                        owner.result.cacheHit=true;
                        owner.result.response=recommends;
                        String cachePath = FileUtils.getDownloadDir()
                                + "/recommend_module_json";
                        owner.writeCachedFile(cachePath, body);
                    }else{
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
