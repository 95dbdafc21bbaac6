/*
 * Adds thin gaps between cells of UserAlbumFragment's three-column grid. Each call converts 0.33dp
 * to pixels through the fragment's context.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavovo.hsing.utils.DensityUtils;

class AlbumGridSpacingDecoration extends RecyclerView.ItemDecoration {
    final UserAlbumFragment fragment;

    AlbumGridSpacingDecoration(UserAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int spacingSize = DensityUtils.dpToPxLegacy(fragment.getContext(), 0.33f);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewLayoutPosition();
        // The column is position % 3. Columns 0 and 1 get a right and bottom gap, and column 2
        // gets only a bottom gap, so nothing pads the grid's right edge. For example, position 7
        // gives 1. A negative position, such as -1, falls to default and gets no gap.
        switch (position % 3) {
            case 0:
                outRect.set(0, 0, spacingSize, spacingSize);
                break;
            case 1:
                outRect.set(0, 0, spacingSize, spacingSize);
                break;
            case 2:
                outRect.set(0, 0, 0, spacingSize);
                break;
            default:
                outRect.set(0, 0, 0, 0);
                break;
        }
    }
}
