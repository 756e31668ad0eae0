package com.cysavik.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * OK of Lookbook_SetActivity's edit dialog: the typed title, or the password (which locks the
 * lookbook), is stored in the local lookbook row and shown. Empty input changes nothing.
 */
class EditDialogClickListener implements DialogInterface.OnClickListener {
    private final Lookbook_SetActivity activity;
    private final EditText input;
    private final TextView target;

    EditDialogClickListener(Lookbook_SetActivity activity, EditText input, TextView target) {
        this.activity = activity;
        this.input = input;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("_id", activity.lookbookId);
        params.put("upd", 1);
        if (target == activity.typeText) {
            params.put("islock", 1);
            params.put("view_pwd", text);
            target.setText("密码:" + text);
        } else {
            params.put("title", text);
            target.setText(text);
        }
        activity.lookbookStore.update(params, "_id");
    }
}
