/*
 * Retry handler that WalletCoinFragment sets on its no-data view after a failed load.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

class CoinRetryListener implements View.OnClickListener {
    private final WalletCoinFragment fragment;

    CoinRetryListener(WalletCoinFragment coinFragment) {
        super();
        fragment = coinFragment;
    }

    @Override
    public void onClick(View view) {
        // onDetach sets the listener to null, so a click after detach does nothing.
        if (fragment.listener != null) {
            fragment.listener.onRetry();
        }
    }
}
