/*
 * Pager of gift grids: setGiftItems splits the list into pages of eight, builds one GiftGridView
 * per page, and hands them to the base pager. highlightItem keeps the highlight on at most one
 * page by clearing every other grid.
 */
package com.quavovo.hsing.ui.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.views.BaseViewPage;

import java.util.ArrayList;

public class GiftViewPage extends BaseViewPage {
    private AdapterView.OnItemClickListener itemClickListener;

    public GiftViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGiftItems(ArrayList<FriendsSongMenuGiftItem> basicGiftItems) {


        // Null or empty input returns early and keeps the pages already built.
        if (basicGiftItems == null) {
            return;
        }

        int giftCount = basicGiftItems.size();


        if (giftCount == 0) {
            return;
        }
        // Example: 10 items give 10 / 8 + 1 = 2 pages, holding items 0-7 and 8-9.
        pageCount = giftCount / 8 + 1;


        if (gridViews != null) {
            gridViews.clear();
        } else {
            gridViews = new ArrayList<GridView>();
        }

        for (int i = 0; i < pageCount; i++) {
            // Each grid keeps the listener stored at this moment, so setOnItemClickListener must
            // be called first.
            gridViews.add(new GiftGridView(getContext(), i, itemClickListener, basicGiftItems));
        }
        super.setupPager();
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public GridView getFirstGirdView() {
        if (gridViews != null && gridViews.size() >= 1) {
            return gridViews.get(0);
        }

        return null;
    }

    /**
     * itemView is the grid that reported the click; its position is toggled there, and every other
     * grid is cleared, while null clears every grid.
     */
    public void highlightItem(View itemView, int position) {
        if (itemView != null) {
            for (GridView gridView : gridViews) {
                if (gridView == itemView) {
                    ((GiftGridView) gridView).setSelection(position);
                } else {
                    ((GiftGridView) gridView).setSelection(-1);
                }
            }
        } else {
            if (gridViews != null) {
                for (GridView gridView : gridViews) {
                    ((GiftGridView) gridView).setSelection(-1);
                }
            }
        }
    }
}
