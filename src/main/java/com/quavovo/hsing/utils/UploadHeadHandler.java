/*
 * Drives the UI around the profile photo upload started by AvatarUtils.uploadHeadPhoto. A loading
 * dialog is shown at request start unless silent. On success, the reply's response data becomes
 * the current user's headImg and the callback gets the local cropped file path. A missing value or
 * a failed request shows an upload-failure toast.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;

import com.km.kmusic.R;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2.ResponseHandler;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class UploadHeadHandler extends ResponseHandler {
    final boolean silent;
    final Activity activity;
    final AvatarUtils.UploadCallback callback;

    UploadHeadHandler(boolean silent,Activity activity,AvatarUtils.UploadCallback callback) {
        this.silent=silent;
        this.activity=activity;
        this.callback=callback;
    }


	@Override
	public void onRequestStart() {
		super.onRequestStart();
		if(!silent){
			LoadingDialog2.show(activity, R.string.uploading, false);
		}
	}

	@Override
	public void onSuccessResult(int statusCode, Header[] headers,
			byte[] responseBody) {
		// Dismissed even in silent mode, when this handler showed no dialog.
		LoadingDialog2.dismiss();
		String headImg = null;
		try {
			String response = new String(responseBody);
			JSONObject object = new JSONObject(response);
			headImg = JsonResponseUtils.getResponseData(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (headImg != null) {
			UserInfo info = UserInfoManager.getInstance().getCurrentUser();
			info.headImg = headImg;
			UserInfoManager.getInstance().saveUserInfo(info);
			if(callback!=null){
				File file = new File(FileUtils.getPhotosDir(), "crop_portrait.jpg");
		        // The path is the same crop_portrait.jpg file the upload sent, not the server's
		        // image URL.
		        callback.onUploaded(file.getAbsolutePath(), true);
			}
		} else {
			ToastUtils.show(activity, R.string.upload_portrait_fail);
		}
	}

	@Override
	public void onFailureResult(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		LoadingDialog2.dismiss();
		ToastUtils.show(activity, R.string.upload_portrait_fail);
	}
}
