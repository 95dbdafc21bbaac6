package com.quavovo.hsing.dialog;

import android.content.Context;

import com.quavovo.hsing.views.CustomProgressDialog;

/**
 * Progress dialog for a long task: the title, the percentage as text ("42%") and the bar.
 */
public class ProgressDialog extends CustomProgressDialog {

    private final String title;

    public ProgressDialog(Context context, int theme, String title) {
        super(context, theme);
        this.title = title;
        setProgressText("0");
    }

    /**
     * percent is a whole number as text, e.g. "42".
     */
    public void setProgressText(String percent) {
        setMessage(title + " " + percent + "%");
        getProgressBar().setProgress(Integer.parseInt(percent));
    }
}
