package com.cysavik.activity;

import android.content.DialogInterface;

/**
 * "Back" of the old lookbook editors' delete dialog: the dialog closes and nothing is deleted.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    DeleteCancelListener(Edit_lookbookActivity activity) {
    }

    DeleteCancelListener(DFEditLookbookActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
