/*
 * Scroll listener that, attached to a RecyclerView during a fling, hands the rest of the fling to
 * the app bar once the list reaches its first item. It subclasses the inner class
 * AppBarLayoutFlingBehavior.FlingScrollListener, so each instance is bound to a behavior instance.
 * It acts only once.
 */
package com.quavovo.hsing.utils;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ScrollFlingListener extends AppBarLayoutFlingBehavior.FlingScrollListener {
    final AppBarLayoutFlingBehavior flingBehavior;
    final CoordinatorLayout coordinatorLayout;
    final AppBarLayout appBarLayout;
    final View targetView;
    final float startOffset;
    final float flingVelocity;

    ScrollFlingListener(AppBarLayoutFlingBehavior flingBehavior, CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View targetView, float startOffset, float flingVelocity) {
        // The qualified super call supplies the enclosing AppBarLayoutFlingBehavior instance that
        // the inner superclass needs.
        flingBehavior.super();
        this.flingBehavior = flingBehavior;
        this.coordinatorLayout = coordinatorLayout;
        this.appBarLayout = appBarLayout;
        this.targetView = targetView;
        this.startOffset = startOffset;
        this.flingVelocity = flingVelocity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // && binds tighter than ||, so the hand-off fires when item 0 is fully visible, or
            // when item 0 is both the first and the last visible item, as with a single tall item.
            // startOffset is passed through unchanged and the velocity is halved, with consumed
            // set to false.
            if (manager.findFirstCompletelyVisibleItemPosition() == 0 ||
                    manager.findFirstVisibleItemPosition() == 0 &&
                            manager.findLastVisibleItemPosition() == 0) {
                flingBehavior.onNestedFling(coordinatorLayout, appBarLayout, targetView,
                        startOffset, flingVelocity / 2, false);
                // We've listened enough to the first scroll, discard this listener.
                recyclerView.removeOnScrollListener(this);
            }
        }
    }
}
