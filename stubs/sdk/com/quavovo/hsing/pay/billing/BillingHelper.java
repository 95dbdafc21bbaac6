/*
 * Stand-in for the in-app billing helper (the Google Play In-app Billing v3 helper util, which talks
 * to the app store's billing service). The store is not rebuilt here: setup succeeds, the store lists
 * each asked product under its own id with no price, owns nothing, and every purchase flow ends
 * unpaid. Only a test's own call may set a purchase that completes (testPurchase); no app code does.
 */
package com.quavovo.hsing.pay.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {

    /** Test-only: the purchase that the next purchase flow for its product completes with. */
    static Purchase testPurchase;

    /** The purchases the store holds as owned and not yet consumed. */
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnSetupListener listener) {
        if (disposed) throw new IllegalStateException("BillingHelper was disposed of");
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = !disposed;
                listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful"));
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void launchPurchaseFlow(Activity activity, String productId, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        Purchase purchase = testPurchase;
        if (purchase != null && productId.equals(purchase.getProductId())) {
            testPurchase = null;
            synchronized (owned) {
                owned.put(productId, purchase);
            }
            listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Purchase successful"), purchase);
        } else {
            listener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE,
                    "The app store's billing service is not available: nothing was paid"), null);
        }
    }

    public void queryInventoryAsync(final boolean queryDetails, final List<String> productIds,
                                    final OnQueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        synchronized (owned) {
            inventory.purchases.putAll(owned);
        }
        if (queryDetails && productIds != null) {
            for (String id : productIds) {
                inventory.details.put(id, new Inventory.ProductDetails(id, ""));
            }
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful"), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final boolean wasOwned;
        synchronized (owned) {
            wasOwned = owned.remove(purchase.getProductId()) != null;
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, wasOwned
                        ? new BillingResult(BillingResult.OK, "Successful consume of sku " + purchase.getProductId())
                        : new BillingResult(BillingResult.ITEM_NOT_OWNED, "Item not owned: " + purchase.getProductId()));
            }
        });
    }

    /** No purchase flow here goes through the store's screen, so no result is ever the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void runAsync(final Runnable result) {
        asyncInProgress = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (!disposed) result.run();
            }
        });
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
    }

    public interface OnSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }
}
