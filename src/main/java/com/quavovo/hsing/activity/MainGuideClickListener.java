/*
 * Advances the main screen's cover guide. While tabIndex is 0, a click switches the overlay image
 * to the zone guide, anchors it at the top right below a fixed offset, and raises tabIndex to 1.
 * Any later click hides the guide layout.
 */
package com.quavovo.hsing.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DensityUtils;

class MainGuideClickListener implements View.OnClickListener {
    final MainActivity activity;
    final boolean landscape;

    MainGuideClickListener(MainActivity activity, boolean landscape) {
        this.activity = activity;
        this.landscape = landscape;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.tabIndex == 0) {
            Bitmap bitmap = BitmapUtils.decodeResourceStream(this.activity.getResources(), R.drawable.cover_guide_zone, null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.activity.coverGuideImage.getLayoutParams();
            layoutParams.height = DensityUtils.dpToPx(96.33F);
            layoutParams.width = DensityUtils.dpToPx(261.67F);
            // Passing 0 as the anchor removes rule 12 from these params before rules 10 and 11 are
            // added.
            layoutParams.addRule(12, 0);
            layoutParams.addRule(10);
            layoutParams.addRule(11);
            if (!this.landscape) {
                // The offset is 49.33 + 66.67 + 8 = 124 dp, with each part converted to pixels on
                // its own.
                layoutParams.topMargin = DensityUtils.dpToPx(49.33F) + DensityUtils.dpToPx(66.67F) + DensityUtils.dpToPx(8.0F);
            } else {
                // Landscape adds a third of the screen width in pixels, for example 360 px on a
                // screen 1080 px wide.
                layoutParams.topMargin = DensityUtils.dpToPx(49.33F) + DensityUtils.dpToPx(66.67F) + DensityUtils.dpToPx(8.0F) + DensityUtils.getScreenWidth() / 3;
            }
            this.activity.coverGuideImage.setImageBitmap(bitmap);
            // The params object was edited in place, so requestLayout is needed for the new size,
            // rules and margin to take effect.
            this.activity.coverGuideImage.requestLayout();
            ++this.activity.tabIndex;
        } else {
            this.activity.coverGuideLayout.setVisibility(8);
        }

    }
}
