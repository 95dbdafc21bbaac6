/*
 * Sets the spacing between items of a RecyclerView by layout position in groups of three. Each
 * item gets a bottom gap, and every item whose position modulo 3 is 2 gets no right gap.
 */
package com.quavovo.hsing.activity;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.DensityUtils;

class AlbumGridItemDecoration extends RecyclerView.ItemDecoration {

    final AlbumGridActivity activity;

    AlbumGridItemDecoration(AlbumGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The layout position comes from the LayoutParams that RecyclerView attaches to each child
        // view.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The gap is 0.33 dp turned into pixels through DensityUtils, so its pixel size depends on
        // screen density.
        int padding = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 0.33f);
        // Values 0 and 1 of the position % 3 get a right and bottom gap, 2 only a bottom gap. So every
        // third item has no right gap.
        switch (layoutParams.getViewLayoutPosition() % 3) {
            case 0:
                outRect.set(0, 0, padding, padding);
                break;
            case 1:
                outRect.set(0, 0, padding, padding);
                break;
            case 2:
                outRect.set(0, 0, 0, padding);
                break;
            default:
                // Not reached for non-negative positions, since the remainder is then 0, 1 or 2. A
                // negative position such as -1 gives -1 and lands here with no gap at all.
                outRect.set(0, 0, 0, 0);
                break;
        }
    }
}
