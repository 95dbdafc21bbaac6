package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

/**
 * Rows of PhotoPicker2.showPickerDialog: 0 camera, 1 album, 2 media, 3 cancel. Choosing a source
 * clears pendingPick before the dialog closes, so PickerDismissListener reports a cancel only for
 * the cancel row or a dismissed dialog.
 */
final class PickerOptionClickListener implements AdapterView.OnItemClickListener {

    final Activity activity;

    PickerOptionClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 3) {
            PhotoPicker2.pendingPick = false;
        }
        PhotoPicker2.dismissPickerDialog();
        Intent intent;
        switch (position) {
            case 0:
                // handleActivityResult case 1 crops the captured cropFile.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PhotoPicker2.cropFile));
                activity.startActivityForResult(intent, 1);
                break;
            case 1:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, 2);
                break;
            case 2:
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 2);
                break;
        }
    }
}
