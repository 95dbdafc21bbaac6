/*
 * Reports shares made from an activity page to the server and parses the reply. reportShare sends
 * a signed GET with request type 1 and registers the single shared instance as the callback, so
 * onResult receives that 1 as ax.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.Encryptor;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivityTracker  implements ResultCallback{
	private static ShareActivityTracker instance=null;
	private ShareActivityTracker(){
	}
	/**
	 * Creates the one instance on first use; the second null check inside the lock stops two
	 * threads from each creating one.
	 */
	public static ShareActivityTracker getInstance(){
		if (instance==null) {
			synchronized (ShareActivityTracker.class) {
				if (instance==null) {
					instance=new ShareActivityTracker();
				}
			}
		}
		return instance;
	}
	public void reportShare(String url,int shareMode) {
		int uid=HSingApplication.getInstance().getUid();
		String token=HSingApplication.getInstance().getToken();
		RequestParams params=new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		// The key comes from Encryptor.encrypt with "SHA-1" over "activity" + uid + url + token.
		// For example, uid 7, url "u" and token "t" give "activity7ut".
		params.put("key", Encryptor.encrypt("activity"+uid+url+token, "SHA-1"));
		params.put("url", url);
		params.put("type", shareMode);
		params.put("action", "activity.shareActivity");
		HttpHelper2.request(ApiUrls.indexUrl, HttpMethod.GET, params, this, 1, null);
	}
	@Override
	public void onResult(int statusCode, String response, int ax, Object arg) {
		// Non-200 replies and JSON that fails to parse are dropped with no retry or further call.
		if (statusCode==HttpStatus.SC_OK) {
			try {
				JSONObject object=new JSONObject(response);
				boolean isSuccess=JsonResponseUtils.isSuccess(object);
				switch (ax) {
					case 1:
						if (isSuccess) {
							JSONObject data= JsonResponseUtils.getResponseObject(object);
							if (data.has("msg")) {
								String msg = data.getString("msg");
								if (msg.equals("ok")) {
									
								}
							}
						}
						break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
