/*
 * Toggles one post's description between fully expanded and clamped to five lines. The toggle
 * view's Boolean tag holds the current state, and the post index is added to or removed from
 * expandedPositions, so DescriptionCheckRunnable restores the state on the next bind.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

import com.km.kmusic.R;

class ShowAllDescClickListener implements View.OnClickListener {
    final DiscoverAdapter adapter;
    final DiscoverAdapter.DiscoverViewHolder holder;
    final int position;

    ShowAllDescClickListener(DiscoverAdapter adapter, DiscoverAdapter.DiscoverViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A null tag counts as expanded, so the first tap on a toggle that was never tagged
        // collapses instead of expanding.
        if (v.getTag() != null && !(boolean) v.getTag()) {//展开描述
            holder.descText.setSingleLine(false);
            holder.showAllText.setText(adapter.context.getString(R.string.hide_desc));
            holder.showAllText.setTag(true);
            adapter.expandedPositions.add(String.valueOf(position));
        } else {//收起描述
            holder.descText.setMaxLines(5);
            holder.showAllText.setText(adapter.context.getString(R.string.show_all_desc));
            holder.showAllText.setTag(false);
            adapter.expandedPositions.remove(String.valueOf(position));
        }
    }
}
