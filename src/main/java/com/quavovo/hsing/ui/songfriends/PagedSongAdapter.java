/*
 * Backs a paged list view. The subclass supplies the rows, while this class tracks the item list,
 * the header and footer row counts, and whether the footer row is shown. Each loaded page goes
 * through appendItems, which merges it into the list, sets the hasMore and loaded flags and
 * refreshes the view. A first page (idx 0) also reports the mode to the listener.
 */
package com.quavovo.hsing.ui.songfriends;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class PagedSongAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items;
    protected boolean hasMore;
    protected boolean loaded;
    protected PageLoadListener listener;
    protected Context context;
    protected int mode = 0;
    public int headerCount = 0;
    public int footerCount = 0;
    public int extraCountK = 0;
    public int extraCountL = 0;
    protected boolean pending;
    protected boolean endReached;

    public interface PageLoadListener {
        void onPageNeeded(int offset);
        void onModeChanged(int mode);
    }

    public PagedSongAdapter(Context context, ArrayList<T> items, PageLoadListener listener, int mode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return 0;
        } else if (position == items.size() + headerCount && (!hasMore || endReached)) {// footer row
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        if (items == null || items.size() <= 0)
            return headerCount;
        // The footer row is counted only when hasMore is false or endReached is true. For example,
        // 10 items with headerCount 1 and footerCount 1 give 11 while more pages are expected, and
        // 12 otherwise.
        return (hasMore && !endReached) ? items.size() + headerCount : items.size() + headerCount + footerCount;
    }

    @Override
    public Object getItem(int position) {
        // The position is used as a list index as it is, without subtracting headerCount.
        // Positions past the list's end give null.
        return (items != null && items.size() > position) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void appendItems(int idx, int pageSize, final ArrayList<T> items, int len) {
        if (len == 0) {
            if (idx == 0) {
                this.items.clear();
            }
            setLoaded(true);
            setHasMore(true);
            notifyDataSetChanged();
            return;
        }

        if (idx == 0) {
            this.items.clear();
            if (mode == 1)
                setHasMore(false);
        }

        this.items.addAll(items);
        // A short page sets hasMore, for example pageSize 20 with len 5. A full page leaves the
        // flag unchanged.
        if (len < pageSize) {
            setHasMore(true);
        }
        this.loaded = true;
        notifyDataSetChanged();
        if (idx == 0) {
            listener.onModeChanged(mode);
            if (len >= pageSize && mode == 1)
                setHasMore(false);
        }
        // The parameter named items shadows the field, so this clears the caller's page list and
        // not the adapter's own list.
        items.clear();
    }

    public void setHasMore(boolean state) {
        this.hasMore = state;
    }

    public void setLoaded(boolean state) {
        this.loaded = state;
    }
}
