/*
 * Handles clicks on a song row's show-all toggle by switching the description between unlimited
 * lines and five lines and swapping the toggle's label. The chosen state is recorded in the
 * adapter's expandedPositions as the position's string form, so LineCountChecker can restore it
 * when the row is bound again.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

import com.km.kmusic.R;

class DescToggleListener implements android.view.View.OnClickListener {
    
    final SongFriendsAdapter2 adapter;
    final SongFriendsAdapter2.SongViewHolder holder;
    final int position;

    DescToggleListener(SongFriendsAdapter2 adapter2, SongFriendsAdapter2.SongViewHolder iHolder, int iPosition) {
        adapter = adapter2;
        holder = iHolder;
        position = iPosition;
    }

    @Override
    public void onClick(View v) {
        // A tag of false means the text is collapsed, so it is expanded; a null or true tag
        // collapses it. The tag is flipped each time so the next click does the opposite.
        if (v.getTag()!= null && !((boolean)(Boolean)v.getTag())) {
            holder.descText.setSingleLine(false);
            holder.showAllText.setText(adapter.context.getString(R.string.hide_desc));
            holder.showAllText.setTag(true);
            adapter.expandedPositions.add(String.valueOf(position));
        }
        else {
            holder.descText.setMaxLines(5);
            holder.showAllText.setText(adapter.context.getString(R.string.show_all_desc));
            holder.showAllText.setTag(false);
            adapter.expandedPositions.remove(String.valueOf(position));
        }
    }

}
