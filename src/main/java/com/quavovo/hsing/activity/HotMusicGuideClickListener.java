package com.quavovo.hsing.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DisplayUtils;

class HotMusicGuideClickListener implements View.OnClickListener {
    final HotMusicActivity activity;

    HotMusicGuideClickListener(HotMusicActivity activity) {
        this.activity = activity;
    }

    /**
     * Two-tap guide. The first tap swaps the overlay to the song guide, and any later tap hides
     * the overlay.
     */
    @Override
    public void onClick(View view) {
        // Only step 0 advances. Any other value of guideStep hides the overlay.
        if (this.activity.guideStep == 0) {
            Bitmap bitmap = BitmapUtils.decodeResourceStream(this.activity.getResources(), R.drawable.cover_guide_song, null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.activity.guideImage.getLayoutParams();
            layoutParams.height = DisplayUtils.dpToPx(64.0F);
            layoutParams.width = DisplayUtils.dpToPx(341.66F);
            // Rule 9 is RelativeLayout.ALIGN_PARENT_LEFT. The image is 341.66 x 64 dp, placed
            // 299.33 dp from the top.
            layoutParams.addRule(9);
            layoutParams.setMargins(0, DisplayUtils.dpToPx(299.33F), 0, 0);
            this.activity.guideImage.setImageBitmap(bitmap);
            ++this.activity.guideStep;
        } else {
            // 8 is View.GONE, so the overlay also stops taking layout space.
            this.activity.guideLayout.setVisibility(8);
        }

    }
}
