/*
 * Turns the date picked for a user's birthday into year-month-day text and passes it to
 * UserInfoActivity.onBirthdaySet, unless the new text matches the old value or the placeholder.
 */
package com.quavovo.hsing.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

class UserBirthdaySetListener implements DatePickerDialog.OnDateSetListener {
    final UserInfoActivity activity;
    final String oldBirthday;

    UserBirthdaySetListener(UserInfoActivity activity, String oldBirthday) {
        this.activity = activity;
        this.oldBirthday = oldBirthday;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Months start at 0 and no zero-padding is added: 1999, 11, 3 becomes "1999-12-3".
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // This is plain string equality, so a stored "1999-12-03" would not count as unchanged.
        if (date.equals(oldBirthday)
                || date.equals(HSingApplication.getInstance().getString(
                R.string.select_birthday_date)))
            return;
        activity.onBirthdaySet(date);
    }
}
