/*
 * A RecyclerView whose height follows the row count of its SearchUserAdapter. Setting the adapter
 * registers this view as the adapter's data listener, so each data change calls requestLayout and
 * onMeasure runs again. With rows present, the height is the item count times 61.33dp in pixels.
 * With no rows, normal RecyclerView measuring applies.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.quavovo.hsing.adapter.SearchUserAdapter;
import com.quavovo.hsing.utils.DensityUtils;

public class SearchFriendRecyclerView extends RecyclerView implements
		SearchUserAdapter.OnDataChangedListener {
	private Context context;
	private SearchUserAdapter adapter;
	private LayoutManager layoutManager;

	public SearchFriendRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);
		// The cast means any adapter passed here must be a SearchUserAdapter, or a
		// ClassCastException is thrown.
		this.adapter = (SearchUserAdapter) adapter;
		this.adapter.setListener(this);
	}

	@Override
	public void setLayoutManager(LayoutManager layout) {
		super.setLayoutManager(layout);
		layoutManager = layout;
	}

	@Override
	public void onDataChanged() {
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		if (adapter.getItemCount() > 0) {
			// For example, 3 rows give a height of 3 times the pixel value of 61.33dp; the height
			// spec is ignored here and only the width spec's size is kept.
			setMeasuredDimension(width, adapter.getItemCount()
					* DensityUtils.dpToPxLegacy(context, 61.33f));
		} else {
			super.onMeasure(widthSpec, heightSpec);
		}
	}

}
