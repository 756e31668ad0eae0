package com.cysavik.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * OK of DFLookbookSettingActivity's edit dialog: the typed title, or the password (which locks
 * the lookbook), is stored with upd=1 in the lookbook row of the table the screen edits, and
 * shown. Empty input changes nothing.
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {
    private final DFLookbookSettingActivity activity;
    private final EditText input;
    private final TextView target;

    DialogConfirmListener(DFLookbookSettingActivity activity, EditText input, TextView target) {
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
        if (target == activity.passwordView) {
            params.put("islock", 1);
            params.put("view_pwd", text);
            target.setText("密码:" + text);
        } else {
            params.put("title", text);
            target.setText(text);
        }
        if (activity.isUpdateMode) {
            activity.updateDb.Update(params, "_id");
        } else {
            activity.lookbookDb.Update(params, "_id");
        }
    }
}
