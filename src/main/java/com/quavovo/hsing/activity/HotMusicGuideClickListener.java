/*
 * Advances a two-step cover guide on the hot music screen. The first click swaps the overlay image
 * for the song guide and moves it. A later click hides the whole guide layout. The step is kept in
 * the activity's counter field.
 */
package com.quavovo.hsing.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DensityUtils;

class HotMusicGuideClickListener implements View.OnClickListener {
    final HotMusicActivity activity;

    HotMusicGuideClickListener(HotMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only step 0 advances. Any other value of counter hides the overlay.
        if (this.activity.counter == 0) {
            Bitmap bitmap = BitmapUtils.decodeResourceStream(this.activity.getResources(), R.drawable.cover_guide_song, null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.activity.coverGuideImage.getLayoutParams();
            // Sizes are given in dp and converted to pixels, so the image keeps the same physical
            // size on every screen density. The top margin set below puts it 299.33 dp from the
            // top.
            layoutParams.height = DensityUtils.dpToPx(64.0F);
            layoutParams.width = DensityUtils.dpToPx(341.66F);
            layoutParams.addRule(9);
            layoutParams.setMargins(0, DensityUtils.dpToPx(299.33F), 0, 0);
            this.activity.coverGuideImage.setImageBitmap(bitmap);
            // Raising counter from 0 to 1 sends the next click to the else branch.
            ++this.activity.counter;
        } else {
            this.activity.coverGuideLayout.setVisibility(8);
        }

    }
}
