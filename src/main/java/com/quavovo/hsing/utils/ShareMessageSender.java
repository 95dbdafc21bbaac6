/*
 * Tells the server that the song given at construction was shared, with share_type marking the
 * channel; the code here passes 1 from Facebook, 4 from Line and 6 from Zalo.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;

public class ShareMessageSender {
	private int songId;
	public ShareMessageSender(int mSongId) {
		this.songId=mSongId;
	}
	public void shareMessage(int share_type) {
		RequestParams params = new RequestParams();
		params.put("action", "ShareMessage");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("sid", songId);
		params.put("type", share_type);
		// The key string is "hsing" + uid + songId + token, hashed by Encryptor.encrypt with
		// "SHA-1". For example, uid 5, song 42 and token "t" give "hsing542t".
		params.put("key", Encryptor.encrypt("hsing" + HSingApplication.getInstance().getUid() + songId + HSingApplication.getInstance().getToken(), "SHA-1"));
		// No handler is passed, so the reply is not read.
		HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.POST, params, null, 0, null);
	}
}
