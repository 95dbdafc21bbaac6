/*
 * Click handler for the footer's retry state. It clears the adapter's error flag and, when a
 * listener exists, requests a reload and switches the footer back to its spinner and loading text.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

import com.km.kmusic.R;

class RetryClickListener implements View.OnClickListener
{
    final LoadMoreAdapter adapter;
    final LoadMoreAdapter.FooterViewHolder footer;

    RetryClickListener(LoadMoreAdapter adapter, LoadMoreAdapter.FooterViewHolder footer)
    {
        this.adapter = adapter;
        this.footer = footer;
    }

    @Override
    public void onClick(View v)
    {
        adapter.hasLoadError = false;
        if (adapter.listener != null)
        {
            adapter.listener.onSimple();
            footer.loadingAnimation.start();
            footer.tipText.setText(R.string.load_more);
        }
    }
}
