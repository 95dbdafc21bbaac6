/*
 * Reports an ad count event for the ads activity's current page. It sends the page id, the given
 * type, and the user's uid and token to the index API by GET.
 */
package com.quavovo.hsing.activity;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

class ReportAdCountTask implements Runnable {

    final AdsActivity activity;
    final int type;

    ReportAdCountTask(final AdsActivity activity, final int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        RequestParams params = new RequestParams();
        params.add("action", "activity.reportAdCount");
        params.add("id", "" + activity.adsPage.id);
        params.add("type", "" + type);
        params.add("uid", HSingApplication.getInstance().getUid() + "");
        params.add("token", HSingApplication.getInstance().getToken());
        // The callback is null, so the response, success or failure, is not handled.
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, null, 0, null);
    }
}
