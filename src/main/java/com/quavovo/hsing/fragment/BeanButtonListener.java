/*
 * Click handler that WalletBeanFragment puts on its bean button; it builds the intent from the
 * fragment's host activity and starts it through the fragment.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.utils.ApiUrls;

/**
 * Opens BaseWebViewActivity with ApiUrls.taskUrl under the "base_webview_url" extra.
 */
class BeanButtonListener implements View.OnClickListener {
    private final WalletBeanFragment fragment;

    BeanButtonListener(WalletBeanFragment beanFragment) {
        super();
        fragment = beanFragment;
    }

    @Override
    public void onClick(View view) {
        // The fragment must be attached at click time, because getActivity() supplies the Context
        // for the intent.
        Intent intent = new Intent(fragment.getActivity(), BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", ApiUrls.taskUrl);
        fragment.startActivity(intent);
    }
}
