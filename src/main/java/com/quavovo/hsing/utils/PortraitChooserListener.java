/*
 * Turns a tap in the portrait chooser into an activity launch whose result returns to the given
 * activity. The chooser closes first, whichever row was tapped.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Rows of UserPortraitManager.showPortraitChooser: 0 camera, 1 album, 2 cancel. The request codes
 * are the ones UserPortraitManager.handleActivityResult reads (1 capture, 2 album).
 */
final class PortraitChooserListener implements AdapterView.OnItemClickListener {

    final Activity activity;

    PortraitChooserListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs for every row, so the cancel row (position 2) matches no case below and only closes
        // the dialog.
        UserPortraitManager.dismissDialog();
        Intent intent;
        switch (position) {
            case 0:
                // handleActivityResult crops portrait.jpg from the photos directory after capture.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the picture to this file instead of
                // returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getPhotosDir(), "portrait.jpg")));
                activity.startActivityForResult(intent, 1);
                break;
            case 1:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back as the result intent's data Uri.
                activity.startActivityForResult(intent, 2);
                break;
        }
    }
}
