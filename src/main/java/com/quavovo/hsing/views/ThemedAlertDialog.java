/*
 * AlertDialog built with an explicit theme resource; its show only calls the superclass and adds
 * no behavior.
 */
package com.quavovo.hsing.views;

import android.app.AlertDialog;
import android.content.Context;

public class ThemedAlertDialog extends AlertDialog
{

    public ThemedAlertDialog(Context context, int theme)
    {
        super(context, theme);
    }

    @Override
    public void show()
    {
        super.show();
    }
}
