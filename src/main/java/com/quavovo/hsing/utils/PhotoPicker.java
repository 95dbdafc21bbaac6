/*
 * Runs the flow for picking and cropping a photo. showPhotoSourceDialog stores the target file
 * names in static fields and shows a source menu. PhotoSourceClickListener then starts the camera
 * with request code 1 or a picker with code 2. The host activity must forward its results to
 * onPhotoResult, which passes the camera file or the resolved picked path to startCrop (code 3).
 * When the crop returns, it posts event 108 with the cropped file. The names must be set before
 * any result arrives, since each step rebuilds its paths from them.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.PhotoCropActivity;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.ListDialogs.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {
    /**
     * Kept so the click listener can dismiss the menu.
     */
    private static ActionMenu cropDialog = null;
    /**
     * Package-visible so PhotoSourceClickListener can point the camera at the same file;
     * cropFileName is always "crop_" followed by it.
     */
    static String photoFileName = "";
    private static String cropFileName = "";

    private static final String[] CUSTOM_CROP_BRANDS = new String[] { "OPPO", "samsung", "SONY"};

    public static void showPhotoSourceDialog(Activity parent,String fileName) {
        photoFileName = fileName;
        cropFileName = "crop_" + photoFileName ;

        List<ListItem> items = new ArrayList<ListDialogs.ListItem>();
        items.add(new ListItem(parent.getString(R.string.photograph), false, 0));
        items.add(new ListItem(parent.getString(R.string.select_from_album), false, 0));
        items.add(new ListItem(parent.getString(R.string.select_from_media), false, 0));
        // Order matters: positions 0 to 2 map to camera, album and media picker in the listener,
        // and the cancel entry at position 3 only dismisses.
        items.add(new ListItem(parent.getString(R.string.cancel), false, -1));
        // 选择图片来源对话框
        cropDialog = ListDialogs.createListDialog(parent, items,
                new PhotoSourceClickListener(parent));
        cropDialog.show();
    }

    public static void dismissPhotoSourceDialog(){
        if (cropDialog != null && cropDialog.isShowing()){
            cropDialog.dismiss();
        }

    }

    /**
     * Brands whose upper-cased name starts with an entry of CUSTOM_CROP_BRANDS use
     * PhotoCropActivity, which gets the output path as a string extra. All other brands get the
     * system crop intent with a file Uri as output. Both write crop_<name> in the photos directory
     * and return with code 3.
     */
    public static void startCrop(Activity parent, Uri src){
        boolean isContains = false;
        for(String str : CUSTOM_CROP_BRANDS){
            if(android.os.Build.BRAND.toUpperCase().startsWith(str.toUpperCase())){
                isContains = true;
                break;
            }
        }
        if(isContains){
            Intent intent = new Intent(parent,PhotoCropActivity.class);
            intent.setData(src);
            File file = new File(FileUtils.getPhotosDir(),cropFileName);
            intent.putExtra("output",file.getPath());
            parent.startActivityForResult(intent, 3);

        }else{
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(src, "image/*");
            intent.putExtra("crop", "true");
            // return-data false with an output Uri asks for the result to be written to the file,
            // as a 720x720 square JPEG.
            intent.putExtra("return-data", false);
            intent.putExtra("output", getCropOutputUri());
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 720);
            intent.putExtra("outputY", 720);

            parent.startActivityForResult(intent, 3);
        }


    }

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String path = null;
        // Media document ids look like "image:42": the type picks the external images, video or
        // audio table, and the part after ':' is matched as _id. Document Uris from other
        // authorities return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)) {
            if ("com.android.providers.media.documents".equals(contentUri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                String type = split[0];

                Uri contentUri2 = null;
                if ("image".equals(type)) {
                    contentUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                path = queryDataColumn(context, contentUri2,selection,selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {

            // For this one photos authority, the last path segment is returned without a query;
            // any other content Uri has its _data column read. File and other schemes fall through
            // to null.
            if ("com.google.android.apps.photos.content".equals(contentUri.getAuthority())){
                path = contentUri.getLastPathSegment();
            }else{
                path = queryDataColumn(context, contentUri, null, null);
            }

        }
        return path;
    }

    public static String queryDataColumn(
            Context context, Uri uri, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            // Only the first row is read. Returns null when the cursor is null or empty, and the
            // cursor is closed on every path, exceptions included.
            cursor = context.getContentResolver().query(uri, projection,selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static Uri getCropOutputUri(){
        File file = new File(FileUtils.getPhotosDir(),cropFileName);
        Uri uri = Uri.fromFile(file);
        return uri;
    }

    /**
     * A cancelled result stops the flow; unknown request codes are ignored.
     */
    public static void onPhotoResult(Activity parent, int requestCode, int resultCode, Intent data){
        if(resultCode == Activity.RESULT_CANCELED){
            return;
        }

        switch (requestCode) {
            //启动拍照的返回
            case 1:
                // The camera wrote to photoFileName in the photos directory, the path the listener
                // passed as EXTRA_OUTPUT.
                File file = new File(FileUtils.getPhotosDir(), photoFileName);
                Uri photoUri = Uri.fromFile(file);
                startCrop(parent, photoUri);
                break;
            //从相册或媒体中选择图片返回
            case 2:
                if(data != null) {
                    String path = getRealPathFromUri(HSingApplication.getInstance(), data.getData());
                    if(path != null){
                        startCrop(parent, Uri.fromFile(new File(path)));
                    }
                }
                break;
            //剪切完成的返回
            case 3:

                File cropedFile = new File(FileUtils.getPhotosDir(),cropFileName);
                // The event is posted only if the crop file exists, so a crop that wrote nothing
                // posts nothing.
                if(cropedFile.exists()){
                    EventDispatcher.Event event = new EventDispatcher.Event(108);
                    event.response = cropedFile;
                    EventDispatcher.getInstance().post(event);
                }
                break;
        }
    }

}
