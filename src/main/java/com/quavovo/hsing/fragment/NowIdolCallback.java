/*
 * Passes a 200 idol-info response body to the fragment's loadCachedStarModule, which parses it and
 * on success stores it, then notifies the adapter; other status codes are ignored.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.utils.http.HttpHelper2;

class NowIdolCallback implements HttpHelper2.ResultCallback {
    final NewRecommendFragment fragment;

    NowIdolCallback(NewRecommendFragment newRecommendFragment) {
        this.fragment = newRecommendFragment;
    }

    @Override
    public void onResult(int statusCode, String response, int i1, Object o) {
        if (statusCode == 200) {
            fragment.loadCachedStarModule(response);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
