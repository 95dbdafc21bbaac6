/*
 * Receives the outcome of the Facebook share dialog that ShareManager registers it on. On success
 * it reads that manager's shareUrl, fromActivity and shareMessageSender to decide how the share is
 * reported and logged. On error it shows a failure toast and logs the exception text.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.views.ToastUtils;

class FacebookShareCallback implements FacebookCallback {

    final ShareManager shareManager;
    final Activity activity;
    

    FacebookShareCallback(ShareManager shareManager, Activity activity) {
        this.shareManager = shareManager;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to Sharer.Result, which is the type the Facebook share dialog
        // delivers.
        onShareResult((Sharer.Result) result);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException exception) {
        ToastUtils.show(shareManager.activity,R.string.share_fail);
		String exp=exception != null ? exception.toString():"";
		HttpReporter.logEvent2("share_fail",HSingApplication.getInstance().getString(R.string.share_fail)+":"+exp);
    }

    public void onShareResult(Sharer.Result result) {
        ToastUtils.show(shareManager.activity,R.string.share_success);
		// With no share URL, or when the share did not come from an activity page, the song share
		// is counted through ShareMessageSender with type 1; otherwise the URL is reported to
		// ShareActivityTracker with mode 1.
		if (TextUtils.isEmpty(shareManager.shareUrl)|| !shareManager.fromActivity) {
			if (shareManager.shareMessageSender!=null) {
				shareManager.shareMessageSender.shareMessage(1);
			}
		} else {
			ShareActivityTracker.getInstance().reportShare(shareManager.shareUrl, 1);
		}
		if (shareManager.fromActivity) {
			HttpReporter.logFacebookEvent(activity, "act_fb");
		} else {
			EventDispatcher.getInstance().post(new Event(10103));
			HttpReporter.logFacebookEvent(activity, "fb");
		}
		
		HttpReporter.logShareEvent(R.string.FB_friend);
    }
}
