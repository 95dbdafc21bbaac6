/*
 * Once a gift icon bitmap has loaded, places it above the AchieveFragment's count text as a
 * 38.67dp square and writes the amount as "x" plus mAmount. Failed or cancelled loads leave the
 * view unchanged.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.utils.DensityUtils;

class GiftImageLoadListener implements ImageLoadingListener {
    final AchieveFragment fragment;
    final TextView giftCountView;
    final FriendsSongMenuGiftItem gift;

    GiftImageLoadListener(AchieveFragment achieveFragment, TextView textView, FriendsSongMenuGiftItem giftItem) {
        fragment = achieveFragment;
        giftCountView = textView;
        gift = giftItem;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // The load completes asynchronously; without an activity the density conversion and
        // resources cannot be read.
        if (fragment.isDetached() || fragment.getActivity() == null) return;
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(fragment.getResources(), bitmap);
            // setCompoundDrawables uses the drawable's bounds as given, so they must be set first.
            drawable.setBounds(0, 0, DensityUtils.dpToPxLegacy(fragment.getActivity(), 38.67f), DensityUtils.dpToPxLegacy(fragment.getActivity(), 38.67f));
            giftCountView.setCompoundDrawables(null, drawable, null, null);
        }
        // The text is set even when bitmap is null; for example, amount 3 shows "x3".
        giftCountView.setText("x" + gift.mAmount);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
