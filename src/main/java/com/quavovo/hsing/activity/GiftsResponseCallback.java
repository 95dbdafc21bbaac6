/*
 * Receives the gift-list reply for UserGiftsActivity, closes its loading dialog, and hands a 200
 * response to parseGifts.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.utils.http.HttpHelper2;

import org.json.JSONException;

class GiftsResponseCallback implements HttpHelper2.ResultCallback {
    final UserGiftsActivity activity;

    GiftsResponseCallback(UserGiftsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int rescode, String response, int errno, Object obj) {
        if(this != null) {
            activity.loadingDialog.dismiss();
            if (rescode == 200) {
                try {
                    activity.parseGifts(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The load-failed view appears only when no gifts are already listed, so a
                    // failed refresh keeps earlier results on screen; the non-200 branch below
                    // uses the same check.
                    if (activity.gifts == null || activity.gifts.size() == 0) {
                        activity.noDataView.showLoadFailed();
                    }
                }
            } else {
                if (activity.gifts == null || activity.gifts.size() == 0) {
                    activity.noDataView.showLoadFailed();
                }
            }
        }
    }
}
