/*
 * Formats the date picked in a DatePickerDialog as year-month-day text and writes it straight into
 * the birthday field of SetBriefInfoActivity2.
 */
package com.quavovo.hsing.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BirthdaySetListener implements DatePickerDialog.OnDateSetListener {
    final SetBriefInfoActivity2 activity;

    BirthdaySetListener(SetBriefInfoActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Picker months start at 0, so one is added, and no zero-padding is applied: 2000, 0, 5
        // gives "2000-1-5".
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        activity.birthdayText.setText(date);
    }
}
