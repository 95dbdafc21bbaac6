/*
 * Runnable that asks the index endpoint for the activity ad list and passes the reply to
 * AdsResponseHandler, which merges it into the saved ad list; nothing is returned or posted from
 * here.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

/**
 * @FileName com.quavovo.hsing.cache.ActivityAdsRequest.java
 */
public class ActivityAdsRequest implements Runnable {
    public ActivityAdsRequest() {
    }

    @Override
    public void run() {
        RequestParams localRequestParams = new RequestParams();
        localRequestParams.add("uid", "" + HSingApplication.getInstance().getUid());
        localRequestParams.add("token", HSingApplication.getInstance().getToken());
        localRequestParams.add("action", "activity.getADList");
        // The handler deals with the reply, not this method.
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST,
                localRequestParams, new AdsResponseHandler(this), 0, null);
    }
}
