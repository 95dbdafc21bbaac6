/*
 * Opens the user space of the gift sender captured when the row was bound, by passing that item's
 * mUserInfo uid to GiftRankAdapter.openUserSpace.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

import com.quavovo.hsing.model.FriendsSongGiftItem;

class GiftUserClickListener implements View.OnClickListener {
    final FriendsSongGiftItem gift;
    final GiftRankAdapter adapter;

    GiftUserClickListener(GiftRankAdapter adapter, FriendsSongGiftItem giftItem) {
        this.adapter = adapter;
        this.gift = giftItem;
    }

    @Override
    public void onClick(View v) {
        adapter.openUserSpace(gift.mUserInfo.uid);
    }
}
