/*
 * Runs after a song row's description has been laid out and decides whether the row needs a
 * show-all toggle. When the text exceeds five lines, it shows the toggle and restores that row's
 * expanded or collapsed state from the adapter's expandedPositions; otherwise it hides the toggle.
 * The Boolean tag it writes on the toggle is the one DescToggleListener reads to choose the next
 * state.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

import com.km.kmusic.R;

class LineCountChecker implements Runnable {
    
    final SongFriendsAdapter2 adapter;
    final SongFriendsAdapter2.SongViewHolder holder;
    final int position;

    LineCountChecker(SongFriendsAdapter2 adapter2, SongFriendsAdapter2.SongViewHolder iHolder, int iPosition) {
        adapter = adapter2;
        holder = iHolder;
        position = iPosition;
    }

    @Override
    public void run() {
        boolean isExpanded = false;
        // getLineCount returns 0 until the TextView has a layout, which is why bindItem posts this
        // check instead of calling it directly. Six or more lines count as long text.
        if(holder.descText.getLineCount() > 5)
        {
            holder.showAllText.setVisibility(View.VISIBLE);
            // Scans the list by comparing string forms, so position 7 matches the entry "7".
            for(String expandedPosition : adapter.expandedPositions)
            {
                if(expandedPosition.equals(String.valueOf(position)))
                {
                    isExpanded = true;
                    break;
                }
            }
            if(isExpanded)
            {
                holder.descText.setSingleLine(false);
                holder.showAllText.setText(adapter.context.getString(R.string.hide_desc));
                holder.showAllText.setTag(true);
            }else
            {
                holder.descText.setMaxLines(5);
                holder.showAllText.setText(adapter.context.getString(R.string.show_all_desc));
                holder.showAllText.setTag(false);
            }
        }else 
        {
            holder.showAllText.setVisibility(View.GONE);
        }
    }

}
