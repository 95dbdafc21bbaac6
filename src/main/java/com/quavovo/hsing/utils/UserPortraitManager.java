/*
 * Handles profile edits and the portrait change. updateBaseInfo saves the new profile locally
 * before sending it, and onResult reports the server's answer to registered listeners. The
 * portrait flow is static: showPortraitChooser offers camera or album, and handleActivityResult
 * sends those results into a square crop. The crop result stores the caller's listener in
 * pendingCallback and starts the upload task. The upload's event 104 reaches the subscribed
 * singleton, which closes the loading dialog and hands the cropped file's path to that listener,
 * so the singleton must exist before an upload finishes.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.HeadPhotoUploadTask;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPortraitManager implements EventDispatcher.EventListener,
		HttpHelper2.ResultCallback {
	
	/**
	 * Set only by a crop result and read by onEvent; it is never cleared, so a later event 104
	 * calls the same listener again.
	 */
	private static PortraitListener pendingCallback;
	/**
	 * The chooser dialog last shown, kept so reset and dismissDialog can close it.
	 */
	private static ActionMenu dialog = null;
	
	public interface PortraitListener {
		void onPortraitChanged(String path, boolean update);
		void onUpdateResult(boolean success);
	}
	
	public static UserPortraitManager instance = null;
	/**
	 * Listeners for profile-update results; addListener skips nulls and duplicates.
	 */
	public ArrayList<PortraitListener> listeners = new ArrayList<PortraitListener>();
	
	private UserPortraitManager() {
		// 104: portrait upload result
		EventDispatcher.getInstance().subscribe(this,
				104);
	}

	public static UserPortraitManager getInstance() {
		if (instance == null) {
			synchronized (UserPortraitManager.class) {
				if (instance == null)
					instance = new UserPortraitManager();
			}
		}
		return instance;
	}

	/**
	 * After this, event 104 no longer reaches onEvent, though the singleton remains.
	 */
	public void unregister() {
		EventDispatcher.getInstance().unsubscribe(this);
	}

	public void addListener(PortraitListener l) {
		if (l != null && !listeners.contains(l))
			listeners.add(l);
	}

	public void removeListener(PortraitListener l) {
		listeners.remove(l);
	}

	/**
	 * zone must be non-null; getCurrentUser always yields a user because it falls back to the
	 * saved login profile.
	 */
	public void updateBaseInfo(String nick, int sex, Zone zone, String birthday) {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "UpdateBaseInfo");
		params.put("nick", nick);
		params.put("sex", sex);
		params.put("zone", zone.id);
		params.put("birthday", birthday);
		
		// 抢先更新本地的用户资料
		UserInfo user = UserInfoManager.getInstance().getCurrentUser();
		user.nick = nick;
		user.sex = sex;
		user.zone = zone.name;
		user.birthday = birthday;
		UserInfoManager.getInstance().saveUserInfo(user);
		
		HttpHelper2.request(ApiUrls.indexUrl,
				HttpHelper2.HttpMethod.GET, params, this,
				REQUEST_UPDATE_BASE_INFO, null);
	}

	private static final int REQUEST_UPDATE_BASE_INFO = 1;

	@Override
	public void onResult(int statusCode, String responseBody, int tag, Object data) {
		// Non-200 responses notify no listener; for status 200, listeners get false unless the
		// body reports success and response_data is true, also when parsing fails.
		if (statusCode == 200) {
			switch (tag) {
			case REQUEST_UPDATE_BASE_INFO:
				boolean result = false;
				try {
					JSONObject json = new JSONObject(responseBody);
					if (JsonResponseUtils.isSuccess(json)
							&& json.has("response_data")) {
						result = json.getBoolean("response_data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Iterator<PortraitListener> iter = listeners.iterator();
				while (iter.hasNext()) {
					((UserPortraitManager.PortraitListener) iter.next())
							.onUpdateResult(result);
				}
				break;
			}
		}
	}
	
	public static void showPortraitChooser(Activity context) {
		List<ListDialogs.ListItem> data = new ArrayList<ListDialogs.ListItem>();
		data.add(new ListDialogs.ListItem(context.getString(R.string.photograph), false, 0));
		data.add(new ListDialogs.ListItem(context.getString(R.string.select_from_album), false, 0));
		data.add(new ListDialogs.ListItem(context.getString(R.string.cancel), false, -1));
		dialog = ListDialogs.createListDialog(context, data, new PortraitChooserListener(context));
		dialog.show();
	}
	
	/**
	 * Asks a crop activity for a 1:1, 720 by 720 JPEG written to getCropOutputUri instead of
	 * returned in the intent; the result comes back with REQ_CROP.
	 */
	public static void cropImage(Activity context, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropOutputUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
		context.startActivityForResult(intent, REQ_CROP);
	}
	
	private static final int REQ_CAPTURE = 1;
	private static final int REQ_ALBUM = 2;
	private static final int REQ_CROP = 3;

	public static Uri getCropOutputUri() {
		return Uri.fromFile(new File(FileUtils.getPhotosDir(), "crop_portrait.jpg"));
	}

	/**
	 * Returns true only when a crop result reaches the upload step, even when no network is found;
	 * cancelled or unrelated results return false.
	 */
	public static boolean handleActivityResult(Activity context, int requestCode,
			int resultCode, Intent data, PortraitListener callback) {
		if (resultCode == Activity.RESULT_CANCELED)
			return false;
		
		switch (requestCode) {
		case REQ_CAPTURE:
			// The camera result is not read from data here; the photo is taken from portrait.jpg
			// in the photos directory.
			cropImage(context, Uri.fromFile(new File(FileUtils.getPhotosDir(), "portrait.jpg")));
			break;
		case REQ_ALBUM:
			if (data != null) {
				cropImage(context, data.getData());
			}
			break;
		case REQ_CROP:
			if (data != null) {
				pendingCallback = callback;
				LoadingDialog2.show(context, R.string.uploading, false);
				// Without a network, the loading dialog closes at once, a toast is shown and the
				// upload task is not started.
				if(NetworkUtils.isNetworkConnected()){
					TaskExecutors.getInstance().executeLong(new HeadPhotoUploadTask());
				}else{
					LoadingDialog2.dismiss();
					ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
				}
				return true;
			}
			break;
		}
		return false;
	}
	
	public static void reset(){
		dismissDialog();
		dialog = null;
	}
	
	public static void dismissDialog(){
		if(dialog != null ){
			dialog.dismiss();
		}
	}

	@Override
	public void onEvent(EventDispatcher.Event event) {
		switch (event.id) {
		case 104:
			LoadingDialog2.dismiss();
			if(pendingCallback != null){
				String url = new File(FileUtils.getPhotosDir(), "crop_portrait.jpg").getAbsolutePath();
				// cacheHit from the upload event is passed as the listener's update flag.
				boolean updateServer = event.cacheHit;
				pendingCallback.onPortraitChanged(url, updateServer);
			}
			break;
		}
	}
}
