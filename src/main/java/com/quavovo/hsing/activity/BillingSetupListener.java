package com.quavovo.hsing.activity;

import com.quavovo.hsing.billing.util.IabHelper;
import com.quavovo.hsing.billing.util.IabResult;

/**
 * Reacts to the end of in-app billing setup. On failure it hands control to the activity's
 * fallback callback.
 */
class BillingSetupListener implements IabHelper.OnSetupListener {

    final WalletActivity activity;

    BillingSetupListener(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            // Oh no, there was a problem.
            WalletActivity.log("Problem setting up in-app billing: " + result.toString());
            // Returns right after the fallback, so no inventory query runs.
            activity.fallbackCallback.notifyFailure(null);
            return;
        } else {
            // Hooray, IAB is fully set up!
            WalletActivity.log("IabHelper Setup successful!");
            if (!activity.iabHelper.isSetupDone()) {
                activity.iabHelper.queryInventoryAsync(true,
                        activity.productIds, activity.inventoryListener);
            }
        }
    }
}
