/*
 * Opens GoodVoicePastRankActivity, with no extras, when the more button of the good-voice row in
 * HomeRecomAdapter is tapped.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.GoodVoicePastRankActivity;

class GoodVoiceMoreClickListener implements View.OnClickListener {
    final HomeRecomAdapter owner;

    GoodVoiceMoreClickListener(final HomeRecomAdapter owner) { super(); this.owner = owner; }

    @Override
    public void onClick(View v) {
        Intent moreIntent = new Intent(this.owner.context, GoodVoicePastRankActivity.class);
        this.owner.context.startActivity(moreIntent);
    }
}
