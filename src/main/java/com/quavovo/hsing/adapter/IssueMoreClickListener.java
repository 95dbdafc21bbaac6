/*
 * Opens BaseWebViewActivity on the URL of the first issue module when the issue row's more button
 * is tapped. It reads owner.issueModules at tap time, so it follows that list's current contents.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.BaseWebViewActivity;

class IssueMoreClickListener implements View.OnClickListener {
    final HomeRecomAdapter owner;

    IssueMoreClickListener(final HomeRecomAdapter owner) { super(); this.owner = owner; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.owner.context, BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", this.owner.issueModules.get(0).getUrl());
        this.owner.context.startActivity(intent);
    }
}
