/*
 * Parses the coin product list from a status-200 response, an object keyed by product id. It then
 * appends the products, ordered by ascending coin count, to the wallet activity's product and id
 * lists and calls onStopped. Other status codes do nothing. A JSONException stops the method
 * before anything is appended, so onStopped is not called.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.model.CoinProduct;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CoinProductListCallback implements HttpHelper2.ResultCallback {

    final WalletActivity activity;

    CoinProductListCallback(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, String result, int type, Object arg) {
        switch (code) {
            case 200: {
                try {
                    JSONObject object = new JSONObject(result);
                    List<Integer> price = new ArrayList();
                    List<CoinProduct> coinList = new ArrayList();
                    Iterator<String> it = object.keys();
                    while (it.hasNext()) {

                        CoinProduct coinProduct = new CoinProduct();
                        String productId = it.next();
                        coinProduct.mProductId = productId;
                        // Entries whose value is not an object, or has no coins field, still go
                        // into coinList, but no count is added to price for them.
                        if (object.get(productId) instanceof JSONObject) {
                            JSONObject obj = (JSONObject) object.get(productId);
                            if (obj.has("coins")) {
                                coinProduct.mCount = obj.getInt("coins");
                                price.add(coinProduct.mCount);
                            }
                        }
                        coinList.add(coinProduct);
                    }
                    Collections.sort(price);
                    // Selection by sorted count: for each count, the first remaining product with
                    // that count is moved to the activity. For example, with keys in order a:500,
                    // b:100, c:100, price becomes [100, 100, 500] and the order becomes b, c, a.
                    for (int i = 0; i < price.size(); i++) {
                        for (int j = 0; j < coinList.size(); j++) {
                            if (coinList.get(j).mCount == price.get(i)) {
                                activity.coinProducts.add(coinList.get(j));
                                activity.productIds.add(coinList.get(j).mProductId);
                                coinList.remove(j);
                                // Setting j to the size ends the inner loop after one match. The
                                // removal then ensures a second equal count picks a different
                                // product.
                                j = coinList.size();
                            }
                        }
                    }
                    activity.onStopped();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }
}
