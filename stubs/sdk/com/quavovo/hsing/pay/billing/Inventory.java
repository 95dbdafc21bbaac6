/*
 * Stand-in for the in-app billing helper's inventory (the Google Play In-app Billing v3 helper util;
 * the app store's billing service is not rebuilt here).
 */
package com.quavovo.hsing.pay.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** What the store reports: the products the user owns and the details of the products asked for. */
public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    final Map<String, ProductDetails> details = new HashMap<String, ProductDetails>();

    public ArrayList<String> getPurchasedProductIds() {
        return new ArrayList<String>(purchases.keySet());
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    public ProductDetails getProductDetails(String productId) {
        return details.get(productId);
    }

    /** A product's title and price as the store lists it. */
    public static class ProductDetails {
        private final String title;
        private final String price;

        ProductDetails(String title, String price) {
            this.title = title;
            this.price = price;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }
}
