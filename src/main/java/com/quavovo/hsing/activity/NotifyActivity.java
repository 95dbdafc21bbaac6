/*
 * Receives a view intent with a URL, passes the part after "tw/" to
 * ActivityNavigator.handleJumpRequest and finishes at once without showing a layout.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.os.Bundle;

import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NotifyActivity  extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String data = getIntent().getDataString();
		String decodeString = data;
		try {
			if (data != null) {
				// If decoding fails, the raw data string is used as it is.
				decodeString = URLDecoder.decode(data, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(decodeString != null) {
			AppLog.info("TEST", "NOTIFY --> " + decodeString);
			String url = "";
			try {
				// Takes the text after the first "tw/" only when it appears past index 0,
				// otherwise after the first "tw". For "a/tw/song" this yields "song". If no "tw"
				// appears, the split has one element and the empty url is kept.
				url = decodeString.indexOf("tw/")>0? decodeString.split("tw/")[1]: decodeString.split("tw")[1];
			} catch (Exception e) {
			}
			ActivityNavigator.handleJumpRequest(url);
		}
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
