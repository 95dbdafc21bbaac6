/*
 * Opens HotClanActivity, with no extras, when the more view of the clan row in HomeRecomAdapter is
 * tapped.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.HotClanActivity;

class HotClanClickListener implements View.OnClickListener {
    final HomeRecomAdapter owner;

    HotClanClickListener(final HomeRecomAdapter owner) { super(); this.owner = owner; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.owner.context, HotClanActivity.class);
        this.owner.context.startActivity(intent);
    }
}
