/*
 * Builds a centered ConfirmDialog whose title and message come from string resource ids, keeping
 * the activity, its resources and the dialog in static fields, and returns it unshown so the
 * caller must display it.
 */
package com.quavovo.hsing.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;

import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ConfirmDialog2;

public class DialogHelper {
    public static Activity activity;
    private static Resources resources;
    private static ConfirmDialog dialog;

    /**
     * Each call replaces all three static fields, so they refer only to the most recent dialog and
     * its activity.
     */
    public static ConfirmDialog showDialog(Activity activity, int titleId, int messageId) {
        DialogHelper.activity = activity;
        resources = activity.getResources();
        dialog = new ConfirmDialog(DialogHelper.activity);
        dialog.setTitle(resources.getString(titleId));
        dialog.setGravity(Gravity.CENTER);
        dialog.setMessage(resources.getString(messageId));
        return (dialog != null) ? dialog : null;
    }

    /**
     * Button callback of ConfirmDialog: which is R.id.rc_dialog_bottom_ok or DialogInterface.BUTTON_NEGATIVE.
     */
    public interface DialogClickListener {
        void onClick(ConfirmDialog2 dialog, int which);
    }

}
