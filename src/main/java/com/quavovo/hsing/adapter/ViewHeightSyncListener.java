/*
 * One-shot layout listener that sets the height in the layout params it was given to the portrait
 * view's right edge, which makes the view square when it starts at its parent's left edge. It then
 * requests a new layout.
 */
package com.quavovo.hsing.adapter;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.quavovo.hsing.adapter.RecommendGridAdapter.RecommendViewHolder;

class ViewHeightSyncListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    RecommendViewHolder holder;

    RelativeLayout.LayoutParams layoutParams;

    ViewHeightSyncListener(RecommendViewHolder holder, RelativeLayout.LayoutParams lp)
    {
        this.holder = holder;
        layoutParams = lp;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout()
    {
        final int width = holder.portraitView.getRight();
        // Before layout the edge is still 0, so the listener keeps waiting; it removes itself
        // after the first positive value.
        if (width > 0)
        {
            layoutParams.height = holder.portraitView.getRight();
            holder.portraitView.requestLayout();
            holder.portraitView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
