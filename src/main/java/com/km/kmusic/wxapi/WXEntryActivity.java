package com.km.kmusic.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.ShareActivityTracker;
import com.quavovo.hsing.utils.ShareMessageSender;
import com.quavovo.hsing.views.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a share. ShareManager sets the statics before it
 * sends a share; a successful result is reported for that pending share.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/** Page shared by a webpage share (pendingType 3), reported through ShareActivityTracker. */
	public static String url;
	/** 1 for a song (music) share, 3 for a webpage share. */
	public static int pendingType;
	/** 1 for Moments (timeline), 2 for a chat (session). */
	public static int pendingScene;
	/** Reports a song share; null when the manager was built without one. */
	public static ShareMessageSender pendingMessageSender;

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, ApiUrls.wxId, false);
		if (!wxApi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!wxApi.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Share types as in the share menus: 2 WeChat chat, 3 WeChat Moments.
			int shareType = pendingScene == 1 ? 3 : 2;
			if (pendingType == 1) {
				if (pendingMessageSender != null) {
					pendingMessageSender.shareMessage(shareType);
				}
			} else if (pendingType == 3 && !TextUtils.isEmpty(url)) {
				ShareActivityTracker.getInstance().reportShare(url, shareType);
			}
			ToastUtils.show(this, R.string.share_success);
		}
		finish();
	}
}
