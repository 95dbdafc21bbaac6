/*
 * CoordinatorLayout behavior for an AppBarLayout that lets a fling toward the top of a
 * RecyclerView carry on into the app bar. onNestedPreScroll records the last scroll direction, and
 * onNestedFling uses it to set the fling's sign. When the list is not yet at its first item, the
 * fling is reported as consumed, and a one-off scroll listener replays it on the app bar once
 * position 0 shows. onInterceptTouchEvent removes that listener when a new touch starts.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AppBarLayoutFlingBehavior extends AppBarLayout.Behavior {

    /**
     * The list that holds the pending fling listener, kept so the listener can later be removed
     * from it.
     */
    private RecyclerView recyclerView;
    private FlingScrollListener flingListener;
    /**
     * True when the last pre-scroll dy was positive; a dy of 0 counts as not down.
     */
    private boolean scrollingDown;

    public AppBarLayoutFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final View target, final float velocityX, float velocityY, boolean consumed) {
        // Flip the fling when it points against the last scroll direction
        if(velocityY > 0 && !scrollingDown || (velocityY < 0 && scrollingDown)){
            velocityY = -velocityY;
        }

        // Only flings toward the start of the list are deferred; all others go straight to the app
        // bar.
        if(target instanceof RecyclerView && velocityY < 0){
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // If the first visible child is at adapter position 5, the list keeps the fling. At
            // position 0, consumed is false and the app bar takes it at once.
            consumed = childAdapterPosition > 0;

            if(consumed){
                // At most one pending flingListener is kept; the earlier one is removed from the
                // stored list before it is replaced.
                if(flingListener != null && this.recyclerView != null){
                    this.recyclerView.removeOnScrollListener(flingListener);
                }

                // velocityY is reassigned above, so the anonymous listener needs this final copy.
                final float flingVelocityY = velocityY;
                flingListener = new FlingScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
                        // Hand the rest of the fling to the app bar once the list is back at its first item
                        if (scrolledView.getChildAdapterPosition(scrolledView.getChildAt(0)) == 0) {
                            AppBarLayoutFlingBehavior.super.onNestedFling(coordinatorLayout, child, target, velocityX, flingVelocityY, false);
                            scrolledView.removeOnScrollListener(this);
                        }
                        super.onScrolled(scrolledView, dx, dy);
                    }
                };
                recyclerView.addOnScrollListener(flingListener);
                this.recyclerView = recyclerView;

            }
        }
        // The consumed flag computed above tells the app bar whether to act on this fling now.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // A new touch drops the pending fling listener
        if (ev.getAction() == MotionEvent.ACTION_DOWN && flingListener != null && recyclerView != null) {
            recyclerView.removeOnScrollListener(flingListener);
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Recorded after the base class handles the pre-scroll, so the next fling sees this
        // direction.
        scrollingDown = dy > 0;
    }

    class FlingScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
