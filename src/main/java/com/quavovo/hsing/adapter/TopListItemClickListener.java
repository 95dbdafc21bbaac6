/*
 * Forwards a tap on a top-list row to the adapter's item listener. It passes the entry's index as
 * the position, null for the parent and view, and 0 as the id.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

class TopListItemClickListener implements View.OnClickListener {
    final TopListAdapter adapter;
    final TopListAdapter.TopListItem item;

    TopListItemClickListener(TopListAdapter topListAdapter, TopListAdapter.TopListItem topListItem) {
        this.adapter = topListAdapter;
        this.item = topListItem;
    }

    @Override
    public void onClick(View v) {
        this.adapter.itemClickListener.onItemClick(null, null, this.item.index, 0);
    }
}
