package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.km.kmusic.R;

/**
 * The grid of rank entries above the rank list. The item click listener gets the entry's position:
 * 0 this list, 1 good-voice past ranks, 2 contribution, 3 new songs, 4 charm, 5 official picks,
 * 6 duets (see RankFragment.onItemClick).
 */
public class RankIconLayout extends NoScrollGridView {

    private static final int[] TITLES = {R.string.hot_recommand, R.string.hsing_good_voice,
            R.string.contribution_rank, R.string.new_song_list, R.string.charm_rank,
            R.string.official_recommend, R.string.item_song_chorus_rank_tab};

    public RankIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = context.getString(TITLES[i]);
        }
        setAdapter(new ArrayAdapter<String>(context, R.layout.grid_item_rank_icon, titles));
    }
}
