/*
 * Shows the user's coin and bean balances, switches between a coin-charging tab and a free-beans
 * tab, and runs in-app purchases through BillingHelper. onCreate clears the log file every 30
 * days, shows cached balances, requests fresh data and re-uploads any transactions the local
 * database still lists as unfinished. onStopped creates the billing helper. The inventory,
 * purchase and consume listeners then share productIds, coinProducts and coinFragment. Each bought
 * purchase is saved locally, posted to the receipt endpoint and then consumed. Progress and errors
 * are appended to a text log under the storage root.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleProvider;
import com.quavovo.hsing.database.TransactionDao;
import com.quavovo.hsing.fragment.WalletBeanFragment;
import com.quavovo.hsing.fragment.WalletCoinFragment;
import com.quavovo.hsing.model.CoinProduct;
import com.quavovo.hsing.model.TransactionInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.pay.billing.BillingHelper;
import com.quavovo.hsing.pay.billing.BillingResult;
import com.quavovo.hsing.pay.billing.Inventory;
import com.quavovo.hsing.pay.billing.Purchase;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class WalletActivity extends BasicActivity implements View.OnClickListener,
        WalletCoinFragment.CoinSelectionListener, SpaceTabLayout2.OnTabClickListener {

    private SpaceTabLayout2 tabLayout;

    TextView balanceView;
    TextView beanCountView;
    private LinearLayout tipLayout;
    private TabTitleProvider tabAdapter;
    private FragmentManager fragmentManager;
    private WalletBeanFragment beanFragment;
    WalletCoinFragment coinFragment;
    private TextView uidView;
    /**
     * InventoryQueryListener fills entry i with the name and price of productIds entry i, so both
     * lists must keep the same order. coinProducts must also be at least as long as productIds.
     */
    ArrayList<CoinProduct> coinProducts = new ArrayList<CoinProduct>();
    /**
     * These ids are passed to queryInventoryAsync in onRetry.
     */
    ArrayList<String> productIds = new ArrayList<String>();

    /**
     * Null until onStopped creates it and null again after onDestroy. The inventory listener
     * returns early while it is null.
     */
    BillingHelper billingHelper;
    private BillingHelper.OnPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener();
    private BillingHelper.OnConsumeFinishedListener consumeListener = new ConsumeFinishedListener();
    BillingHelper.OnQueryInventoryFinishedListener inventoryListener = new InventoryQueryListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet);

        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.wallet, backListener);

        // The first visit stores the current time in milliseconds. Later visits count whole days
        // since that stored time: 2678400000 ms / 86400000 gives 31, which is at least 30, so
        // resetLogFile runs.
        Long TheDate = System.currentTimeMillis();
        if(AppPrefs.getInstance().getTheTimeSaveLog() == 0){
            AppPrefs.getInstance().setTheTimeSaveLog(TheDate);
        } else {
            int dayNum = (int)((TheDate-AppPrefs.getInstance().getTheTimeSaveLog())/(1000*24*60*60));
            if (dayNum >= 30){
                resetLogFile();
            }
        }
        // Written after the possible reset so that this entry survives it.
        writeLog(new Date().toString() + ".uid:" + HSingApplication.getInstance().getUid() + ".open the Wallet Activity.");

        // The views must exist before refreshWallet writes the cached balances into them.
        initViews();
        refreshWallet();

        //upload the local unfinished transactions
        ArrayList<TransactionInfo> infos = TransactionDao.getInstance(HSingApplication.getInstance()).getUnfinished();
        // Every transaction the database still lists as unfinished is posted again; a null list
        // skips this step.
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                uploadTransaction(infos.get(i));
            }
        }

    }

    /**
     * Both fragments go into one container with the bean fragment hidden, so the coin fragment
     * shows first, which matches tab 0 and the visible tip layout.
     */
    private void initViews() {
        balanceView = (TextView) findViewById(R.id.wallet_coin_count);
        beanCountView = (TextView) findViewById(R.id.wallet_bean_count);

        tabLayout = (SpaceTabLayout2) findViewById(R.id.wallet_space_tab);
        tabAdapter = new TabTitleProvider(new String[]{getString(R.string.charge_coins), getString(R.string.get_beans_for_free)}, R.dimen.line_241px);
        tabLayout.setAdapter(tabAdapter);
        tabLayout.setOnTabClickListener(this);

        tipLayout = (LinearLayout) findViewById(R.id.wallet_tip_layout);

        uidView = (TextView) findViewById(R.id.wallet_uid);
        uidView.getPaint().setUnderlineText(true);
        uidView.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        beanFragment = new WalletBeanFragment();
        coinFragment = new WalletCoinFragment();
        ft.add(R.id.wallet_fragment_container, beanFragment);
        ft.hide(beanFragment);
        ft.add(R.id.wallet_fragment_container, coinFragment);
        ft.commitAllowingStateLoss();
    }


    /**
     * Shows the balance and coin of the cached current user at once, then asks for fresh user info
     * and the product list. With no current user nothing changes.
     */
    void refreshWallet() {
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        if (user != null) {
            balanceView.setText(String.valueOf(user.balance));
            beanCountView.setText(String.valueOf(user.coin));
            onEmojiClick();
            fetchBalance();
        }
    }

    public void onEmojiClick() {
        UserInfoManager.getInstance().fetchMyselfInfo(new WalletBalanceCallback(this));
    }

    private void fetchBalance() {
        // Requests the coin product list with no parameters; CoinProductListCallback handles the
        // reply.
        HttpHelper2.request(ApiUrls.productListUrl, HttpHelper2.HttpMethod.POST, null, new CoinProductListCallback(this), 0, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_uid:
                // Opens the user space screen with a fixed uid extra of 100.
                Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", 100);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing may throw. The error is printed and the field is still cleared, so late
        // billing callbacks see null.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            billingHelper = null;
        }
    }

    public void onStopped() {
        // Builds the helper from the public key string resource and starts its setup, and
        // BillingSetupListener receives the outcome. onCoinSelected expects the helper to exist by
        // then.
        String base64EncodedPublicKey = getString(R.string.google_public_key);
        // set up the billing helper with the app's public key
        billingHelper = new BillingHelper(HSingApplication.getInstance(), base64EncodedPublicKey);

        billingHelper.startSetup(new BillingSetupListener(this));

    }

    /**
     * Index 0 hides the bean fragment and shows the coin fragment and the tip layout. Index 1 does
     * the reverse and hides the tip. For any other index the transaction is never committed.
     */
    @Override
    public void onTabSelected(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (index) {
            case 0:
                if (beanFragment != null) {
                    ft.hide(beanFragment);
                }
                if (coinFragment == null) {
                    coinFragment = new WalletCoinFragment();
                }
                ft.show(coinFragment);
                ft.commitAllowingStateLoss();
                tipLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (coinFragment != null) {
                    ft.hide(coinFragment);
                }
                tipLayout.setVisibility(View.GONE);
                if (beanFragment == null) {
                    beanFragment = new WalletBeanFragment();
                }
                ft.show(beanFragment);
                ft.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Starts a purchase of productId with request code 10001 and an empty payload, but only when
     * no other helper operation is running; otherwise the click does nothing. Any exception is
     * logged and shown as a Google Play connection error.
     */
    @Override
    public void onCoinSelected(String productId) {
        // launch the purchase flow; completion is reported to purchaseListener
        try {
            if (!billingHelper.isAsyncInProgress()) {
                billingHelper.launchPurchaseFlow(this, productId, 10001, purchaseListener, "");
            }
            writeLog("Click Purchase button successful.");
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("Click Purchase button:" + e.toString());
            ToastUtils.show(this, R.string.can_not_connect_google_play);
        }
    }

    /**
     * Queries the inventory, with details, for productIds and shows the loading state, but skips
     * this while the helper is missing or busy. On an exception the coin list is shown with null
     * and an error toast appears.
     */
    @Override
    public void onRetry() {
        try {
            if (billingHelper != null && !billingHelper.isAsyncInProgress()) {
                billingHelper.queryInventoryAsync(true, productIds, inventoryListener);
                coinFragment.showLoading();
            }
        } catch (Exception e) {
            ToastUtils.show(this, R.string.can_not_connect_google_play);
            coinFragment.showCoins(null);
            e.printStackTrace();
        }
    }

    private class InventoryQueryListener implements BillingHelper.OnQueryInventoryFinishedListener {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            // The activity may have been destroyed while the query ran.
            if (billingHelper == null) {
                return;
            }
            // A failed query is only logged, and the coin fragment keeps its current state.
            if (result.isFailure()) {
                writeLog("Failed to query inventory: " + result);
            } else {
                writeLog("Query inventory was successful.");
                // save and consume the purchases still owned, then fill in the product details
                ArrayList<String> purchaseDatas = inventory.getPurchasedProductIds();
                // Purchases that are still owned are saved, uploaded and consumed before the
                // products are shown.
                if (purchaseDatas != null) {
                    for (int i = 0; i < purchaseDatas.size(); i++) {
                        Purchase purchase = inventory.getPurchase(purchaseDatas.get(i));
                        saveAndConsumePurchase(purchase);
                    }
                }
                // Copies the store title and price for each product id into the coin entry at the
                // same index.
                for (int i = 0; i < productIds.size(); i++) {
                    coinProducts.get(i).mProductName = inventory.getProductDetails(productIds.get(i)).getTitle();
                    coinProducts.get(i).mProductPrice = inventory.getProductDetails(productIds.get(i)).getPrice();
                }
                coinFragment.showCoins(coinProducts);
            }
        }
    }

    // Callback for when a purchase is finished
    private class PurchaseFinishedListener implements BillingHelper.OnPurchaseFinishedListener {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // Only a successful result leads to saving and consuming; a failure is only logged.
            writeLog("Purchase finished: " + result + ", purchase: " + purchase);
            if (!result.isFailure()) {
                //save the transaction
                saveAndConsumePurchase(purchase);
            }
        }
    }

    //------------------------save the transaction to database and upload to app server--------
    private void saveAndConsumePurchase(Purchase purchase) {
        // A null purchase is ignored.
        if (purchase == null) {
            return;
        }
        // The stored purchase time is the local clock at the moment of saving, in Timestamp text
        // form, not a time read from the purchase.
        long theTime=System.currentTimeMillis();
        Timestamp localStamp = new Timestamp(theTime);

        TransactionInfo info = new TransactionInfo();
        info.setOrderId(purchase.getOrderId());
        info.setProductId(purchase.getProductId());
        info.setSingnatureData(purchase.getSignatureData());
        info.setSignature(purchase.getSignature());

        info.setPurchaseTime(localStamp.toString());

        // The record is inserted before the upload so that it exists in the database that onCreate
        // reads unfinished transactions from.
        TransactionDao.getInstance(HSingApplication.getInstance()).insert(info);
        writeLog("save to local database,OrderId:" + info.getOrderId());

        uploadTransaction(info);
        // Consuming is skipped while another helper operation runs. The purchase then stays owned,
        // and a later inventory query can handle it.
        if (!billingHelper.isAsyncInProgress()) {
            billingHelper.consumeAsync(purchase, consumeListener);
        }
    }

    /**
     * Posts the uid, the token and the purchase's signature, signed data, order id and product id
     * to the receipt endpoint; PurchaseVerifyCallback handles the reply. It is used both for new
     * purchases and for unfinished ones replayed from the database.
     */
    private void uploadTransaction(final TransactionInfo info) {
        RequestParams params = new RequestParams();
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        params.put("signture", info.getSignature());
        params.put("signture_data", info.getSingnatureData());
        params.put("transaction_id", info.getOrderId());
        params.put("product_id", info.getProductId());

        HttpHelper2.request(ApiUrls.receiptUrl, HttpHelper2.HttpMethod.POST, params, new PurchaseVerifyCallback(this), 0, null);
    }


    private class ConsumeFinishedListener implements BillingHelper.OnConsumeFinishedListener {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            // Consume results are only logged.
            if (result.isSuccess()) {
                writeLog("Consume Successful!");
            } else {
                writeLog("Consume fail:" + result);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("WalletActivity", "onActivityResult(" + requestCode + "," +
                resultCode + "," + data);
        // While a helper exists it sees each result first, such as one for request code 10001, and
        // results it does not handle go to the superclass.
        if (billingHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("WalletActivity", "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * 写LOG 到SD卡特定文件下面
     */

    public static void writeLog(String logCotent) {
        // Appends one line to HappySing.txt under the storage root. If building the path throws,
        // the file stays null and is still passed to FileUtils.writeLine.
        File macFile = null;
        try {
            // 创建日志文件
            macFile = new File(FileUtils.getStorageRootPath() + File.separator + "HappySing.txt");

        } catch (Exception e) {
            macFile = null;
            e.printStackTrace();
        }
        // 将日志追加写到文件尾部
        FileUtils.writeLine(macFile, logCotent, true);
    }

    // 清空已有LOG文件，重新建立
    public void resetLogFile() {
        // Writes with append set to false, so the same log file is overwritten with empty content
        // instead of being extended.
        File macFile = null;
        try {
            // 创建日志文件
            macFile = new File(FileUtils.getStorageRootPath() + File.separator + "HappySing.txt");

        } catch (Exception e) {
            macFile = null;
            e.printStackTrace();
        }
        // 用空内容覆盖日志文件
        FileUtils.writeLine(macFile, "", false);
    }
}
