/*
 * Static helper that lets an activity take or choose a photo and then crops it to a JPEG file.
 * pickImage names a fresh crop file under the photos directory, stores the callback and shows a
 * reused option dialog. The activity forwards onActivityResult to handleActivityResult. On request
 * 1 that crops the crop file itself, and on request 2 it crops the picked URI. cropImageUri
 * launches the system crop action with request code 3 and writes to getCropUri. All state is
 * static, shared by all callers and overwritten by each pickImage call.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import com.km.kmusic.R;
import com.quavovo.hsing.listener.OnActionListener;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker2 {
	private static String cropFileName="";
	private static String tempFileName = "chooseCheckPic.jpg";
	/**
	 * cropFile is both the file request 1 reads as the captured photo and the file the crop output
	 * is written to.
	 */
	static File cropFile;
	private static ActionMenu pickerDialog = null;
	static OnActionListener callback;
	static boolean pendingPick;
	private static File sourceFile;

	public static void showPickerDialog(final android.app.Activity activity) {
		List<ListDialogs.ListItem> itemList = new ArrayList<ListDialogs.ListItem>();
		itemList.add(new ListDialogs.ListItem(activity.getString(R.string.photograph),false, 0));
		itemList.add(new ListDialogs.ListItem(activity.getString(R.string.select_from_album), false, 0));
		itemList.add(new ListDialogs.ListItem(activity.getString(R.string.select_from_media), false, 0));
		itemList.add(new ListDialogs.ListItem(activity.getString(R.string.cancel), false, -1));
		pickerDialog = ListDialogs.createListDialog(activity, itemList, new PickerOptionClickListener(activity));
		pickerDialog.setOnDismissListener(new PickerDismissListener());
	}

	public static void pickImage(final android.app.Activity activity, OnActionListener action) {
		pendingPick = true;
		// For example, at currentTimeMillis 1000 the name is crop_1000_chooseCheckPic.jpg, so each
		// call gets its own file.
		cropFileName = "crop_" + System.currentTimeMillis() + "_" + tempFileName;
		cropFile = new File(FileUtils.getPhotosDir(), cropFileName);
		callback = action;

		if (!cropFile.getParentFile().exists()) {
			cropFile.getParentFile().mkdirs();
		}
		// The dialog is built once and reused. BadTokenException means the window of the activity
		// it was built for is no longer valid, so it is rebuilt for the current activity and shown
		// again.
		if (pickerDialog == null) {
			showPickerDialog(activity);
		}
		try {
			pickerDialog.show();
		} catch (android.view.WindowManager.BadTokenException e) {
			showPickerDialog(activity);
			pickerDialog.show();
		}
	}

	public static void dismissPickerDialog(){
		if(pickerDialog != null && pickerDialog.isShowing()){
			pickerDialog.dismiss();
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param file
	 */
	public static void cropImageFile(final Activity activity, File file) {
		// Remembering the file lets cropImageUri decode the dimensions from it directly when the
		// media store returns none.
		sourceFile = file;
		cropImageUri(activity, Uri.fromFile(file));
	}

	public static void cropImageUri(final Activity activity, Uri uri) {
		final int maxLen = 720;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		intent.putExtra("output", getCropUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		int width = 0, height = 0;
		// Width and height come from the media store first. If the query gives no row, they stay 0
		// and the bitmap is decoded as a fallback.
		Cursor cur = MediaStore.Images.Media.query(activity.getContentResolver(), uri,
				new String[] { android.provider.MediaStore.Images.ImageColumns.WIDTH, android.provider.MediaStore.Images.ImageColumns.HEIGHT });
		try {
			if (cur != null && cur.moveToNext()) {
				width = cur.getInt(cur.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.WIDTH));
				height = cur.getInt(cur.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.HEIGHT));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		if (width == 0 || height == 0) {
			try {
				Bitmap bmp;
				if (sourceFile == null) {
					bmp = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
				} else {
					bmp = BitmapFactory.decodeFile(sourceFile.getPath());
				}
				if (bmp != null) {
					width = bmp.getWidth();
					height = bmp.getHeight();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// scale is height divided by width. The longer side is set to 720 and the other side is
		// scaled. For example, 1080x1920 gives scale 1.78 and output 405x720, and 1920x1080 gives
		// scale 0.5625 and 720x405. A zero height makes scale 0, which is reset to 1 for a 720x720
		// square.
		float scale = (float) height * 1.0f / (float) width;
		if (scale <= 0) {
			scale = 1.0f;
		}
		int outputW = maxLen;
		int outputH = maxLen;
		if (scale <= 1.0f) {
			outputH *= scale;
		} else {
			outputW /= scale;
		}
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", scale);
		intent.putExtra("outputX", outputW);
		intent.putExtra("outputY", outputH);
		intent.putExtra("noFaceDetection", true); // no face detection
		// handleActivityResult ignores request code 3, so the caller handles the crop result and
		// can read getCropFilePath.
		activity.startActivityForResult(intent, 3);
	}

	public static String getCropFilePath() {
		// Returns null until the crop activity has written the file.
		if (cropFile != null && cropFile.exists()) {
			return cropFile.getPath();
		}
		return null;
	}

	public static Uri getCropUri() {
		return Uri.fromFile(cropFile);
	}

	public static void handleActivityResult(final Activity activity, int requestCode,
											int resultCode, Intent data) {
		// A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled capture or pick does
		// nothing.
		if (0 != resultCode) {
			switch (requestCode) {
				case 1:
					//拍照
					Log.i("照片保存路径", "------------------------" + (cropFile != null ? cropFile.getPath() : null));
					if (cropFile != null) {
						BitmapFactory.decodeFile(cropFile.getPath());
						cropImageFile(activity, cropFile);
					}
					break;
				case 2:
					if (data != null) {
						Uri selectUri = data.getData();
						cropImageUri(activity, selectUri);
					}
					break;
				default:
					break;
			}
		}
	}

}
