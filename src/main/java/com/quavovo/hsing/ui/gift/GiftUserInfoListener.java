/*
 * Receives fetched user info for a GiftDialog and copies coin and balance into its labels, unless
 * the dialog was released, its activity is finishing, or no user arrived.
 */
package com.quavovo.hsing.ui.gift;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

class GiftUserInfoListener implements UserInfoManager.UserInfoListener {
    @Override
    public void onUserInfoLoaded(UserInfo user) {
        if (owner.activity == null || owner.activity.isFinishing() || user == null) {
            return;
        }
        if (owner.coinView != null && owner.balanceView != null) {
            owner.setCoin(user.coin);
            owner.setBalance(user.balance);
        }
    }

    private final GiftDialog owner;

    GiftUserInfoListener(GiftDialog owner) {
        this.owner = owner;
    }
}
