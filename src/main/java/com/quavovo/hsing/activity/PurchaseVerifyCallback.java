/*
 * Handles the server's answer to a purchase check. It reads tradeId, complete_status and
 * transaction_id from response_data and shows a toast for known statuses. On success it refreshes
 * the wallet, and it stores any status found in the local transaction table. The outcome is logged
 * in every case.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.TransactionDao;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseVerifyCallback implements HttpHelper2.ResultCallback {
    final WalletActivity activity;

    PurchaseVerifyCallback(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int statusCode, String body, int extra, Object ret) {
        String orderId = "";
        int status = -1;
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("response_data")) {
                JSONObject result = json.getJSONObject("response_data");
                int trade_id = -1;
                if (result.has("tradeId")) {
                    trade_id = result.getInt("tradeId");
                }
                status = -1;
                if (result.has("complete_status")) {
                    status = result.getInt("complete_status");
                }
                if (result.has("transaction_id")) {
                    orderId = result.getString("transaction_id");
                }
                // Status 1 refreshes the wallet. Statuses 0, 2 and 4 each show their own message.
                // Any other value shows nothing but is still stored.
                switch (status) {
                    case 0: {
                        ToastUtils.show(activity, R.string.buy_in_failure);
                    }
                    break;
                    case 1: {
                        ToastUtils.show(activity, activity.getResources().getDrawable(R.drawable.ic_), R.string.buy_in_success);
                        activity.refreshWallet();
                    }
                    break;
                    case 4:
                        ToastUtils.show(activity, R.string.buy_no_price);
                        break;
                    case 2:
                        //该价格没有合适的商品
                        ToastUtils.show(activity, R.string.buy_no_product);
                        break;
                }
                // -1 means complete_status was absent, and then nothing is written. A missing
                // tradeId leaves trade_id at -1, and the update still runs.
                if (status != -1) {
                    TransactionDao.getInstance(HSingApplication.getInstance()).updateStatus(status, trade_id, orderId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try, so a body that is not JSON logs an empty order id and status -1.
        WalletActivity.writeLog("verify from server,OrderId:" + orderId + ",Status:" + status);

    }
}
