/*
 * Merges a newly fetched ad list into the one kept in shared preferences and carries over which ad
 * is shown. It reads the saved list and takes the id of its shown ad. It then flags the matching
 * new ad, or the first ad if none matches, prefetches every image and saves the new list over the
 * old one.
 */
package com.quavovo.hsing.cache;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.hsing.model.AdsPage;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.quavovo.hsing.cache.AdsResponseHandler.java
 */
class AdsResponseHandler implements HttpHelper2.ResultCallback {

    final ActivityAdsRequest owner;

    AdsResponseHandler(ActivityAdsRequest regtask) {
        owner = regtask;
    }

    @Override
    public void onResult(int erroCode, String datas, int totalCount, Object extra) {
        // Non-200 replies and JSON errors leave the saved list untouched, and nothing is posted to
        // listeners.
        if (erroCode == 200) {
            String decodeString = new String(datas);
            try {
                JSONObject objJson = new JSONObject(decodeString);

                if (JsonResponseUtils.isSuccess(objJson)) {
                    ArrayList<AdsPage> ads = AdsPage.parseAdPagesFromJson(objJson.getJSONArray("response_data").toString());
                    boolean find = false;
                    // The value stays -1 when no saved ad is shown, so no new ad matches and the
                    // first ad gets the flag.
                    int showAdsId = -1;

                    String adsStr = SharedPrefUtil.getInstance().getSaveAdsInfo();
                    ArrayList<AdsPage> adsPriors = AdsPage.parseAdPagesFromJson(adsStr);
                    // If several saved ads are flagged, the last one in the list wins.
                    for (AdsPage ap : adsPriors) {
                        if (ap.show) {
                            showAdsId = ap.id;
                        }
                    }

                    for (AdsPage ads1 : ads) {
                        if (ads1.id == showAdsId) {
                            ads1.show = true;
                            find = true;
                        } else {
                            ads1.show = false;
                        }

                        // Times are scaled by 1000 only here, on fresh server data. The saved list
                        // is read only for its shown flag, so saved times are never scaled twice;
                        // for example, 1500 becomes 1500000.
                        ads1.starttime = ads1.starttime * 1000;
                        ads1.endtime = ads1.endtime * 1000;

                        ImageLoader.getInstance().loadImage(ads1.getImage(), (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
                    }
                    // Example: the saved shown id is 7 and the new ids are 3 and 9. Nothing
                    // matches, so ad 3 is shown.
                    if (!find && ads.size() > 0) {
                        ads.get(0).show = true;
                    }

                    SharedPrefUtil.getInstance().setSaveAdsInfo(AdsPage.toJsonArrayString(ads));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
