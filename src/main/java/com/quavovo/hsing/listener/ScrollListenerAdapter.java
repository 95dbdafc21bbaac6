package com.quavovo.hsing.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Forwards both scroll overrides to a ScrollCallback after the superclass runs. The callback must
 * be non-null, since it is called without a check.
 */
public class ScrollListenerAdapter extends RecyclerView.l {

    private ScrollCallback callback;

    public ScrollListenerAdapter(ScrollCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * The two-argument override is passed on as onScrollStateChanged.
     */
    @Override
    public void a(RecyclerView recyclerView, int scrollState) {
        super.a(recyclerView, scrollState);
        callback.onScrollStateChanged(recyclerView, scrollState);
    }

    /**
     * The three-argument override is passed on as onScrolled with the same dx and dy.
     */
    @Override
    public void a(RecyclerView recyclerView, int dx, int dy) {
        super.a(recyclerView, dx, dy);
        callback.onScrolled(recyclerView, dx, dy);
    }

    public interface ScrollCallback {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

}
