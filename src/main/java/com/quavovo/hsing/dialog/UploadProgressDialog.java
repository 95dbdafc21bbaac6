package com.quavovo.hsing.dialog;

import android.content.Context;

/**
 * The progress dialog shown while a work uploads.
 */
public class UploadProgressDialog extends ProgressDialog {

    public UploadProgressDialog(Context context, int theme, String title) {
        super(context, theme, title);
    }
}
