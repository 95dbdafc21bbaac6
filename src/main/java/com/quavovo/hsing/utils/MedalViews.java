/*
 * Shows a user's recent medals as small images in a row and requests a peer's medal list from the
 * server. showRecentMedals reuses existing child views and creates 15dp square images with a 4dp
 * left margin for extra medals. It loads each icon from a URL built from the medal id, then
 * removes leftover children. fetchMedalList sends a GetMedalList request with the signed-in uid
 * and token and hands the reply to MedalListParser.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

public class MedalViews {
    public static void showRecentMedals(LinearLayout mRecentMedalsLayout, UserInfo userInfo) {
        int children = mRecentMedalsLayout.getChildCount();
        int[] medals = userInfo.recentMedals;

        // A null array leaves the row untouched, whereas an empty array clears every child through
        // the removal loop below.
        if (medals == null) {
            return;
        }

        if (medals != null && medals.length > 0) {
            for (int i = 0, size = medals.length; i < size; i++) {
                int medal = medals[i];
                ImageView imageView;
                if (i < children) {
                    imageView = (ImageView)mRecentMedalsLayout.getChildAt(i);
                }
                else {
                    imageView = createMedalImage(HSingApplication.getInstance());
                    mRecentMedalsLayout.addView(imageView);
                }
                // Medal 12 loads medalImageUrl followed by 12/small.png.
                String imageUrl = ApiUrls.medalImageUrl + medal + "/small.png";
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            }
        }

        // Removes the child just past the last medal until the counts match; with 2 medals and 4
        // children, index 2 is removed twice.
        while (medals.length < children) {
            mRecentMedalsLayout.removeViewAt(medals.length);
            children = mRecentMedalsLayout.getChildCount();
        }
    }

    private static ImageView createMedalImage(Context context) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPxLegacy(context, 15.0F), DensityUtils.dpToPxLegacy(context, 15.0F));
        layoutParams.leftMargin = DensityUtils.dpToPxLegacy(context, 4.0F);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }
    
    public interface MedalListCallback {
    	public void onMedalsLoaded(ArrayList<Medal> list, ArrayList<Medal> list2) ;
    }
    
    public static void fetchMedalList(int peerUid, MedalListCallback callback) {
    	RequestParams params = new RequestParams();
    	params.put("action", "GetMedalList");
    	params.put("peerUid", peerUid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, new MedalListParser(callback), 0, null);
    }
}
