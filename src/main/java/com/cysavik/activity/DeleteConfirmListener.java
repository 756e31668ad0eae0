package com.cysavik.activity;

import android.content.DialogInterface;

import com.a.a.a.v;
import com.zalnera.base.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * OK of the old lookbook editors' "delete this note completely?" dialog: the local lookbook row and
 * its items are deleted, the server copy too when there is one, and the editor closes.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final Runnable delete;

    DeleteConfirmListener(final Edit_lookbookActivity a) {
        this.delete = () -> {
            Map m = new HashMap();
            m.put("lookbook_id", a.lookbookId);
            a.itemStore.delete(m, "lookbook_id");
            m = new HashMap();
            m.put("_id", a.lookbookId);
            a.lookbookStore.delete(m, "_id");
            if (a.lookbookData != null && !StringUtils.isEmpty(a.lookbookData.lookbookId)) {
                v p = new v();
                p.a("lookbook_id", a.lookbookData.lookbookId);
                a.sendRequest("lookbook_delete", p);
            }
            a.finish();
        };
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        delete.run();
    }
}
