/*
 * Posted to a post's description view, so it runs after layout, when the line count is known, and
 * decides whether the show-all toggle appears. A description over five lines gets the toggle. The
 * text then stays expanded or is clamped to five lines, depending on whether the post index is in
 * the adapter's expandedPositions list.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

import com.km.kmusic.R;

class DescriptionCheckRunnable implements Runnable {
    final DiscoverAdapter adapter;
    final DiscoverAdapter.DiscoverViewHolder holder;
    final int position;

    DescriptionCheckRunnable(DiscoverAdapter adapter, DiscoverAdapter.DiscoverViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        if (holder.descText.getLineCount() > 5) {
            holder.showAllText.setVisibility(View.VISIBLE);
            boolean isExpand = false;
            // Indexes are stored as strings, so post index 7 matches only the entry "7".
            for (String position1 : adapter.expandedPositions) {
                if (position1.equals(String.valueOf(position))) {
                    isExpand = true;
                    break;
                }
            }
            if (isExpand) {
                holder.descText.setSingleLine(false);
                holder.showAllText.setText(adapter.context.getString(R.string.hide_desc));
            } else {
                holder.descText.setMaxLines(5);
                holder.showAllText.setText(adapter.context.getString(R.string.show_all_desc));
            }
        } else {
            holder.showAllText.setVisibility(View.GONE);
        }
    }
}
