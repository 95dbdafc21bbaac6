/*
 * Decodes the image at the intent's data URI, downsampled to the screen size, and hands it to a
 * crop view. When a menu item is chosen, the cropped bitmap is written at quality 80 to the path
 * given in MediaStore.EXTRA_OUTPUT and the activity returns RESULT_OK. If decoding yields no
 * bitmap, the activity closes before any layout is set.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.PhotoCropView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoCropActivity extends BasicActivity {

    private PhotoCropView cropView;
    private Bitmap bitmap;
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        outputPath = intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
        Uri uri = intent.getData();
        InputStream is = null;
        InputStream is2 = null;
        try {
            is = getContentResolver().openInputStream(uri);
            is2 = getContentResolver().openInputStream(uri);
            bitmap = BitmapUtils.decodeSampledStream(is, is2, DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not decoding succeeded.
            try {
                if (is != null) {
                    is.close();
                }
                if (is2 != null) {
                    is2.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            finish();
        } else {
            setContentView(R.layout.activity_photo_crop);
            ToolbarUtils.setBackTitle(getToolbar(), this, "", backListener);
            cropView = (PhotoCropView) findViewById(R.id.photo_crop_view);
            cropView.setBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item uses done_menu_id and is always shown in the toolbar with its text.
        MenuItem done = menu.add(Menu.NONE, R.id.done_menu_id, Menu.NONE, R.string.save);
        MenuItemCompat.setShowAsAction(done, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bitmap bitmap = cropView.getCroppedBitmap();
        // The caller receives only RESULT_OK with no data, so it reads the result from the path it
        // supplied.
        FileUtils.saveBitmap(new File(outputPath), bitmap, 80);
        setResult(RESULT_OK);
        finish();
        return super.onOptionsItemSelected(item);
    }

}
