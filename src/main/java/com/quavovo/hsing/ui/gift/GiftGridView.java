/*
 * Grid showing one page of at most eight gifts in four columns, backed by a GiftItemAdapter over
 * that page's slice of the full list.
 */
package com.quavovo.hsing.ui.gift;

import android.content.Context;
import android.widget.GridView;

import com.km.kmusic.R;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftGridView extends GridView {
	private GiftItemAdapter adapter = null;
	private int itemCount;
    private int pageIndex;
    
    public GiftGridView(Context context, int index, OnItemClickListener l, ArrayList<FriendsSongMenuGiftItem> basicGiftItems) {
		super(context);

        pageIndex = index;
        itemCount = basicGiftItems.size();

		setOnItemClickListener(l);
		setNumColumns(4);
		setColumnWidth(-1);
		setVerticalSpacing(DensityUtils.dpToPxLegacy(context, (float) 2.66));
        List<FriendsSongMenuGiftItem> gifts = subListForPage(basicGiftItems);
		adapter = new GiftItemAdapter(gifts, R.layout.input_gift_item);
		setAdapter(adapter);
	}
    
    private List<FriendsSongMenuGiftItem> subListForPage(ArrayList<FriendsSongMenuGiftItem> basicGiftItems) {
        // Example: with 10 items, page 1 gives start 8 and end min(16, 10) = 10, so items 8 and 9;
        // subList is a view on the list passed in.
        int pageItemStart = pageIndex * 8;
        int pageItemCount = pageItemStart + 8 < itemCount ? pageItemStart + 8 : itemCount;
        return basicGiftItems.subList(pageItemStart, pageItemCount);
    }
	
	/**
	 * Overridden to toggle the adapter's highlight instead of scrolling; -1 clears it.
	 */
	@Override
	public void setSelection(int position) {
		if (adapter != null) {
			adapter.toggleSelection(position);
		}
	}
}
