/*
 * Delayed task, posted by the load-more footer, that asks the adapter's listener for more data if
 * a listener is still set.
 */
package com.quavovo.hsing.adapter;

class LoadMoreRunnable implements Runnable {
    final LoadMoreAdapter adapter;

    LoadMoreRunnable(LoadMoreAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter.listener != null) {
            adapter.listener.onSimple();
        }
    }
}
