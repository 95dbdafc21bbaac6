/*
 * Wraps another PagerAdapter and adds one extra page at each end so a pager can appear to loop.
 * For n > 1 wrapped pages, it reports n + 2 pages. Page 0 mirrors the last real page, page n + 1
 * mirrors the first, and every other page p maps to wrapped page p - 1. instantiateItem and
 * destroyItem share this mapping, so each page is created and destroyed at the same wrapped index.
 */
package com.quavovo.hsing.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class LoopPagerAdapter extends PagerAdapter {

    private PagerAdapter wrapped;

    /**
     * Constructor
     *
     * @param wrapped the pager adapter to wrap
     */
    public LoopPagerAdapter(PagerAdapter wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int getCount() {
        // With 0 or 1 wrapped pages no padding is added, so a single page maps to itself. For
        // example, n = 1 gives count 1, and position 0 resolves to index n - 1 = 0.
        return wrapped == null ? 0 : wrapped.getCount() > 1 ? wrapped.getCount() + 2 : wrapped.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns PagerAdapter's own default title rather than asking the wrapped adapter.
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With n = 3, positions 0 to 4 resolve to wrapped indices 2, 0, 1, 2, 0.
        if (position == 0)
            return wrapped.instantiateItem(container, wrapped.getCount() - 1);
        else if (position == wrapped.getCount() + 1)
            return wrapped.instantiateItem(container, 0);
        return wrapped.instantiateItem(container, position - 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position == 0)
            wrapped.destroyItem(container, wrapped.getCount() - 1, object);
        else if (position == wrapped.getCount() + 1)
            wrapped.destroyItem(container, 0, object);
        else
            wrapped.destroyItem(container, position - 1, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrapped.isViewFromObject(view, object);
    }

}
