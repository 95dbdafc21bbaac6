/*
 * Opens the detail page of a past ranking item in the in-app web view, titled with the game detail
 * string.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.model.GoodVoicePastRankItem;

class GoodVoiceDetailClickListener implements View.OnClickListener {
	final GoodVoiceRankActivity activity;
	final GoodVoicePastRankItem item;
	GoodVoiceDetailClickListener(GoodVoiceRankActivity activity, GoodVoicePastRankItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		// An item with a null or empty detail URL makes the click do nothing.
		if(!TextUtils.isEmpty(item.mDetailUrl)) {
			Intent intent = new Intent(activity, BaseWebViewActivity.class);
			intent.putExtra("actionbar_title",
					activity.getResources().getString(R.string.game_detail));
			// The URL is passed unchanged under base_webview_url.
			intent.putExtra("base_webview_url", item.mDetailUrl);
			activity.startActivity(intent);
		}
	}
}
