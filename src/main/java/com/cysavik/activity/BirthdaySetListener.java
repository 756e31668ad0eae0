/*
 * Copies the picked year, zero-based month and day into User_reviseActivity's fields, then has the
 * activity redraw its birthday text.
 */
package com.cysavik.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * The date picked in User_reviseActivity's birthday dialog becomes the shown birthday.
 */
class BirthdaySetListener implements DatePickerDialog.OnDateSetListener {
    private final User_reviseActivity activity;

    BirthdaySetListener(User_reviseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        activity.year = year;
        activity.month = month;
        activity.day = dayOfMonth;
        // This runs after all three fields are set, so the text is built from the new date.
        activity.updateBirthdayText();
    }
}
