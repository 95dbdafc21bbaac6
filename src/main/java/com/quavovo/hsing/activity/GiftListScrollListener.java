package com.quavovo.hsing.activity;

import android.support.v7.widget.RecyclerView;

class GiftListScrollListener extends RecyclerView.OnScrollListener {
	final GiftListActivity activity;
	GiftListScrollListener(GiftListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		// Only while more can load and nothing is loading, refresh is enabled just when
		// the first completely visible item is 0.
		if(activity.canLoadMore && !activity.isLoading) {
			int firstVisibleItem = activity.layoutManager.findFirstCompletelyVisibleItemPosition();
			activity.refreshLayout.setEnabled(firstVisibleItem == 0);
		}
	}
}
