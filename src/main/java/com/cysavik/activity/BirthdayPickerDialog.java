package com.cysavik.activity;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * User_reviseActivity's birthday picker, opening at the stored birthday (month zero-based).
 */
class BirthdayPickerDialog extends DatePickerDialog {

    BirthdayPickerDialog(Context context, User_reviseActivity activity, OnDateSetListener listener,
                         int year, int month, int day) {
        super(context, listener, year, month, day);
        setTitle("设置生日");
    }
}
