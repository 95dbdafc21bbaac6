/*
 * Handles the HTTP reply for an AchieveFragment's admire list. A 200 reply whose JSON wrapper
 * reports success has at most three entries of its "list" array parsed into AdmireItem objects.
 * Each one is passed to the fragment's addAdmireView. The callback writes the fragment's
 * dataLoaded flag and its admireContentLayout directly.
 */
package com.quavovo.hsing.fragment;

import android.widget.LinearLayout;

import com.quavovo.hsing.model.AdmireItem;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdmireListCallback implements HttpHelper2.ResultCallback {
    final AchieveFragment fragment;

    AdmireListCallback(final AchieveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final int code, final String response, final int requestType, final Object extra) {
        // Drops the reply once the host activity is gone or finishing, so no view is touched after
        // teardown.
        if (this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing()) {
            return;
        }
        if (code == 200) {
            // Set before parsing, so a 200 reply with bad JSON or a failure flag still counts as
            // loaded.
            this.fragment.dataLoaded = true;
            try {
                final JSONObject jsonObject = new JSONObject(response);
                if (JsonResponseUtils.isSuccess(jsonObject)) {
                    final JSONObject responseObject = JsonResponseUtils.getResponseObject(jsonObject);
                    if (responseObject != null) {
                        responseObject.getInt("count");
                        final JSONArray jsonArray = responseObject.getJSONArray("list");
                        if (jsonArray != null) {
                            final ArrayList<AdmireItem> mAdmireList = new ArrayList<AdmireItem>();
                            // Old entries are cleared before the loop. If a JSONException is
                            // thrown midway, the items already added stay and the rest are
                            // missing.
                            this.fragment.admireContentLayout.removeAllViews();
                            // -2 is WRAP_CONTENT for both width and height, and this one params
                            // object is shared by every added view.
                            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                            final int length = jsonArray.length();
                            // show at most the first three entries
                            int i = 0;
                            // Example: a list of 5 entries adds indices 0, 1 and 2 and then
                            // breaks, while a list of 2 adds 0 and 1.
                            while (i < length) {
                                if (i >= 3) {
                                    break;
                                }
                                final AdmireItem item = AdmireItem.parseFromJson(jsonArray.getJSONObject(i));
                                mAdmireList.add(item);
                                this.fragment.addAdmireView(item, layoutParams, i);
                                ++i;
                            }
                        }
                    }
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
