package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.http.HttpHelper2;

/**
 * Sends user feedback to the index service (action Feedback). The reply is
 * {"response_status":{},"response_data":true} on success.
 */
public class FeedbackHelper {

	/**
	 * The type goes to the server as its position plus one: PRODUCT_SUGGEST is 1, ACCOMPANY is 6.
	 */
	public enum FeedbackType {
		PRODUCT_SUGGEST, USED_DOUBT, PROGRAM_ERROR, ACCOMPANY_ERROR, PAY_EXCEPTION, ACCOMPANY
	}

	public static void submit(FeedbackType type, String content, HttpHelper2.ResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("action", "Feedback");
		params.put("uid", "" + HSingApplication.getInstance().getUid());
		params.put("token", "" + HSingApplication.getInstance().getToken());
		params.put("type", "" + (type.ordinal() + 1));
		params.put("content", content);
		HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, null, 0, 0, null, handler);
	}
}
