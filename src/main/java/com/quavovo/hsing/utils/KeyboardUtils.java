/*
 * Hides and shows the soft keyboard through the application's InputMethodManager. Delayed showing
 * schedules a ShowKeyboardTask on a new Timer, and that task posts a ShowKeyboardRunnable back to
 * the view's thread.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavovo.hsing.HSingApplication;

import java.util.Timer;

public class KeyboardUtils {
    /**
     * Returns whether the keyboard was actually hidden; false for a null field.
     */
    public static boolean hideKeyboard(EditText editText) {
        if (editText == null) return false;

        InputMethodManager manager = (InputMethodManager) HSingApplication.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(View v) {
        if (v != null) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();

            InputMethodManager manager = (InputMethodManager) HSingApplication.getInstance()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboardAfter(View v, int delay) {
        // Each call starts its own Timer thread.
        Timer timer = new Timer();
        timer.schedule(new ShowKeyboardTask(v), delay);
    }

    public static void showKeyboardDelayed(View v) {
        // Waits 350 ms before showing.
        showKeyboardAfter(v, 350);
    }
}
