package com.cysavik.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

/**
 * OK of User_reviseActivity's edit dialog: the typed text replaces the edited field's text (it is
 * saved with the rest on the save button).
 */
class InfoEditListener implements DialogInterface.OnClickListener {
    private final User_reviseActivity activity;
    private final TextView view;
    private final EditText input;

    InfoEditListener(User_reviseActivity activity, TextView view, EditText input) {
        this.activity = activity;
        this.view = view;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.setText(input.getText().toString());
    }
}
