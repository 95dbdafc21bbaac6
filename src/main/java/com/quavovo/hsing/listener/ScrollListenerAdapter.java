/*
 * Forwards RecyclerView scroll callbacks to a ScrollCallback after running the base class's own
 * handling. This lets a class receive scroll events without extending OnScrollListener itself.
 */
package com.quavovo.hsing.listener;

import android.support.v7.widget.RecyclerView;

public class ScrollListenerAdapter extends RecyclerView.OnScrollListener {

    private ScrollCallback callback;

    /**
     * The callback is used without a null check, so it must be non-null before the first scroll
     * event arrives.
     */
    public ScrollListenerAdapter(ScrollCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        super.onScrollStateChanged(recyclerView, scrollState);
        callback.onScrollStateChanged(recyclerView, scrollState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        callback.onScrolled(recyclerView, dx, dy);
    }

    public interface ScrollCallback {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

}
