/*
 * Fills the wallet screen's balance and coin views once user info arrives. It does nothing when
 * the info is null or either view is missing.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

class WalletBalanceCallback implements UserInfoManager.UserInfoListener {

    final WalletActivity activity;

    WalletBalanceCallback(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        if (userInfo != null && (activity.beanCountView != null && activity.balanceView != null)) {
            // Concatenating with an empty string turns the numbers into text for the views.
            activity.balanceView.setText("" + userInfo.balance);

            activity.beanCountView.setText("" + userInfo.coin);
        }
    }
}
