/*
 * Each constructor wraps the delete steps for one editor type in a Runnable, which onClick runs.
 * For Edit_lookbookActivity it deletes item and lookbook rows and has the editor send
 * lookbook_delete. For DFEditLookbookActivity it deletes the photo rows, then deletes the lookbook
 * row and posts the delete itself, or drops the row from updateDb when there is no server id.
 */
package com.cysavik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.ApiUrls;
import app.common.HttpClientProvider;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnera.base.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * OK of the old lookbook editors' "delete this note completely?" dialog: the local lookbook row and
 * its items are deleted (none is left for the save on pause), the server copy too when there is one,
 * and the editor closes.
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
            a.items.clear();
            // The server request goes out only when the lookbook has a server id; otherwise the
            // local delete is all.
            if (a.lookbookData != null && !StringUtils.isEmpty(a.lookbookData.lookbookId)) {
                RequestParams p = new RequestParams();
                p.put("lookbook_id", a.lookbookData.lookbookId);
                a.sendRequest("lookbook_delete", p);
            }
            a.finish();
        };
    }

    DeleteConfirmListener(final DFEditLookbookActivity a) {
        this.delete = () -> {
            // The null check in the loop condition makes a missing photo list delete nothing.
            for (int i = 0; a.photos != null && i < a.photos.size(); i++) {
                a.photoDb.Delete(a.photos.get(i), "_id");
            }
            if (a.lookbook != null) {
                Map<String, Object> m = new HashMap<String, Object>();
                // The map holds both keys, and the branch below picks which one the delete matches
                // on.
                m.put("_id", a.lookbook._id);
                m.put("lookbook_id", a.lookbook.lookbook_id);
                if (!StringUtils.isEmpty(a.lookbook.lookbook_id)) {
                    a.lookbookDb.Delete(m, "lookbook_id");
                    RequestParams p = new RequestParams();
                    p.put("lookbook_id", a.lookbook.lookbook_id);
                    HttpClientProvider.getClient().post(a, ApiUrls.getUrl("lookbook_delete"), p, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // The update broadcast waits for the server's success; on failure
                            // nothing is sent, though the local row is already gone.
                            LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("cn.cysavik.lookbook.content.UPDATE"));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        }
                    });
                } else {
                    // With no server id, the row is deleted from updateDb by _id and the update
                    // broadcast goes out at once.
                    a.updateDb.Delete(m, "_id");
                    LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("cn.cysavik.lookbook.content.UPDATE"));
                }
            }
            // RESULT_OK is set even when lookbook is null and only photo rows were deleted.
            a.setResult(Activity.RESULT_OK);
            a.finish();
        };
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        delete.run();
    }
}
