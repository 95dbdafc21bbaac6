package com.quavovo.hsing.adapter;

import android.content.Context;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.SectionProvider;

/**
 * Supplies tab titles and a count to a SectionProvider consumer. The no-argument constructor uses
 * four built-in titles with index 0. The other takes any titles and a starting index, which
 * getItemCount returns.
 */
public class TabTitleProvider implements SectionProvider {
    private String[] titles;
    private int count;
    private int defaultIndex;

    public TabTitleProvider() {
        super();
        Context context = HSingApplication.getInstance();
        titles = new String[]{context.getString(R.string.achievement), context.getString(R.string.works),
                context.getString(R.string.album), context.getString(R.string.admire_rank)};
        // Matches the four titles built above.
        count = 4;
    }

    public TabTitleProvider(String[] titles, int index) {
        super();

        this.titles = titles;
        count = titles.length;
        defaultIndex = index;
    }

    @Override
    public CharSequence getSectionTitle(int position) {
        return titles[position];
    }

    @Override
    public int getSectionCount() {
        return count;
    }

    @Override
    public int getItemCount() {
        return defaultIndex;
    }
}
