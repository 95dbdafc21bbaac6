/*
 * Shows the gender picker and uploads the cropped profile photo. showGenderDialog keeps the dialog
 * in a static field so that GenderClickListener can close it through dismissDialog when an item is
 * tapped. uploadHeadPhoto posts crop_portrait.jpg from the photos directory, and UploadHeadHandler
 * handles the reply and reports back through UploadCallback.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Context;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.HttpHelper2.HttpMethod;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.ListDialogs.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AvatarUtils {
	/**
	 * This field is shared by all callers, and each showGenderDialog call replaces it, so only the
	 * newest dialog can be dismissed here.
	 */
	private static ActionMenu dialog=null;
	public static void showGenderDialog(Context context, Integer i) {
		List<ListItem> items = new ArrayList<ListItem>();
		// List order sets the positions: boy is 0 and girl is 1, and GenderClickListener compares
		// these positions with the current gender.
		items.add(new ListItem(context.getString(R.string.boy), true, R.drawable.ic_man_42));
		items.add(new ListItem(context.getString(R.string.girl), true, R.drawable.ic_woman_42));
		dialog=ListDialogs.createListDialog(context, items, new GenderClickListener(i,context));
		dialog.show();
	}
	public static void dismissDialog() {
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	public static void resetDialog() {
		dismissDialog();
		dialog=null;
	}
	public static void uploadHeadPhoto(final Activity activity,final boolean silent,UploadCallback callback) {
		RequestParams params = new RequestParams();
		params.put("action", "UploadHeadPhoto");
		params.put("uid",""+ HSingApplication.getInstance().getUid());
		params.put("token",""+ HSingApplication.getInstance().getToken());
		File file =new File(FileUtils.getPhotosDir(), "crop_portrait.jpg");
		try {
			params.put("photo", file);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpMethod.POST, params, null, 0, 0, null, new UploadHeadHandler(silent,activity,callback));
		
	}
	public interface UploadCallback {
		void onUploaded(String path,boolean isSuccess);
	}
}
