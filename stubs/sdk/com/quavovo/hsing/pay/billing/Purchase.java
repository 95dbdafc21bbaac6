/*
 * Stand-in for the in-app billing helper's purchase (the Google Play In-app Billing v3 helper util;
 * the app store's billing service is not rebuilt here).
 */
package com.quavovo.hsing.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its signed JSON data and the signature of that data. */
public class Purchase {
    private final String signatureData;
    private final String signature;
    private final String orderId;
    private final String productId;

    public Purchase(String signatureData, String signature) throws JSONException {
        JSONObject json = new JSONObject(signatureData);
        this.signatureData = signatureData;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.productId = json.optString("productId");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getSignatureData() {
        return signatureData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + signatureData;
    }
}
