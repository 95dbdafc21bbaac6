/*
 * Handles the reply to the contributor-list request from MeFragment.loadContributors and fills up
 * to three round avatar views on the fragment with contributors' head images. The JSON body is
 * parsed and checked through JsonResponseUtils. Each of the first three entries becomes an
 * AdmireItem, whose avatar is loaded into the matching owner.admireViews slot and sized and spaced
 * in code. Nothing changes if the fragment has lost its activity, the HTTP code is not 200 or
 * parsing fails.
 */
package com.quavovo.hsing.fragment;

import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.AdmireItem;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdmireListCallback2 implements HttpHelper2.ResultCallback {
    final MeFragment owner;

    AdmireListCallback2(MeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int code, String data, int icount, Object extra) {
        // Replies can arrive after the fragment has left its activity, and getActivity() is needed
        // below for the dp conversion, so the callback stops here.
        if (this.owner.getActivity() == null || this.owner.getActivity().isFinishing()) {
            return;
        }

        if (code == 200) {

            JSONObject json = null;
            try {
                json = new JSONObject(data);
                if (JsonResponseUtils.isSuccess(json)) {
                    JSONObject datas = JsonResponseUtils.getResponseObject(json);
                    if (datas != null) {
                        datas.getInt("count");
                        // getJSONArray throws JSONException when "list" is absent or not an array;
                        // the catch below prints the trace and leaves the avatars unchanged.
                        JSONArray contributors = datas.getJSONArray("list");
                        if (contributors != null) {
                            ArrayList<AdmireItem> admireItems = new ArrayList<>();
                            int length = contributors.length();
                            for (int i = 0; i < length; i++) {
                                // Only three avatar views exist, so later entries are skipped.
                                // With five contributors, i = 0, 1 and 2 are parsed and shown, and
                                // i = 3 and 4 are ignored. With fewer than three, the remaining
                                // views keep what they showed before.
                                if (i < 3) {
                                    AdmireItem admireItem = AdmireItem.parseFromJson(contributors.getJSONObject(i));
                                    admireItems.add(admireItem);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.owner.admireViews[i].getLayoutParams();
                                    layoutParams.width = layoutParams.height = DensityUtils.dpToPxLegacy(this.owner.getActivity(), 34);

                                    // every avatar after the first gets a left margin
                                    if (i != 0) {
                                        layoutParams.leftMargin = DensityUtils.dpToPxLegacy(this.owner.getActivity(), 5.3f);
                                    }
                                    ImageLoader.getInstance().displayImage(admireItem.mUserInfo.headImg, this.owner.admireViews[i], HSingApplication.loginOptions);
                                }
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
