/*
 * Handles clicks in the photo-source menu: it closes the menu, then starts the camera or an image
 * picker for the activity given at construction. PhotoPicker.onPhotoResult handles the results of
 * those requests.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class PhotoSourceClickListener implements AdapterView.OnItemClickListener {

    final Activity activity;

    PhotoSourceClickListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The menu is dismissed on every click, so the cancel entry at position 3, which has no
        // case, just closes it.
        PhotoPicker.dismissPhotoSourceDialog();
        Intent intent = null;
        switch (position) {
            // 拍照
            case 0:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture goes to the same file that PhotoPicker crops after request code 1.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FileUtils.getPhotosDir(), PhotoPicker.photoFileName)));
                activity.startActivityForResult(intent, 1);
                break;
            // 从相册选择
            case 1:
                // Album and media picks share request code 2 because both return a content Uri
                // that is resolved the same way.
                intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, 2);
                break;

            // 从媒体中选取
            case 2:
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 2);
                break;
        }

    }
}
