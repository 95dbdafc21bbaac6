/*
 * Handles a tap on one clan view in the clan row of HomeRecomAdapter. It opens ActivityWebActivity
 * on the family home page URL and sends the current user's uid, the clan's fid and the clan object
 * as extras.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.ApiUrls;

class ClanClickListener implements View.OnClickListener {
    final HomeRecomAdapter owner;
    final Clan clan;

    /**
     * Each clan view gets its own instance holding its clan, so a tap needs no position lookup
     * into the owner's list.
     */
    ClanClickListener(final HomeRecomAdapter owner, final Clan clan) { super(); this.owner = owner; this.clan = clan; }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.owner.context, ActivityWebActivity.class);
        intent.putExtra("base_webview_url", ApiUrls.familyHomePageUrl);
        intent.putExtra("extra_uid", HSingApplication.getInstance().getUid());
        intent.putExtra("extra_fid", this.clan.getFid());
        intent.putExtra("extra_object", this.clan);
        this.owner.context.startActivity(intent);
    }
}
