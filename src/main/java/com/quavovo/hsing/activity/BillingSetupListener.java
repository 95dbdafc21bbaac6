package com.quavovo.hsing.activity;

import com.quavovo.hsing.pay.billing.BillingHelper;
import com.quavovo.hsing.pay.billing.BillingResult;

/**
 * Reacts to the end of in-app billing setup. On failure the coin page shows its load-failed view.
 */
class BillingSetupListener implements BillingHelper.OnSetupListener {

    final WalletActivity activity;

    BillingSetupListener(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            // Oh no, there was a problem.
            WalletActivity.writeLog("Problem setting up in-app billing: " + result.toString());
            // Returns right after, so no inventory query runs.
            activity.coinFragment.showCoins(null);
            return;
        } else {
            // Hooray, IAB is fully set up!
            WalletActivity.writeLog("IabHelper Setup successful!");
            if (activity.billingHelper.isSetupDone()) {
                activity.billingHelper.queryInventoryAsync(true,
                        activity.productIds, activity.inventoryListener);
            }
        }
    }
}
