/*
 * Drives SynchroActivity's upload as a chain of main-looper messages. A good lookbook_save answer
 * stores the lookbook and posts what 3. sendNext then sends one request for the row at
 * activity.count. Each row answer writes its server id into that row's map, advances count and
 * posts what 3 again. Rows that already have an id are skipped. Any failed or unparsable answer
 * shows the failure status and stops the chain, because nothing posts what 3 after it.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.LookbookInfo;
import com.cysavik.model.LookbookItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zalnera.base.util.ObjectUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SynchroActivity's sync steps, the way SyncLookbookActivity sends a draft: after "lookbook_save"
 * (what 2) each local row without a server id goes up in turn through the screen's requests (text
 * rows to txt_save, photos to lookbook_photo_upload with is_cover for the cover, videos to
 * video_save); each answer (what 4/5/6) gives the row its server id (a photo's description follows
 * through photo_add_desc) and asks for the next (what 3). What 1 shows a status line, what 8 shows
 * the answers counted so far on the progress ring; when every row is up, the ids are written back
 * and the sort button shows.
 */
class SynchroHandler extends Handler {
    private final SynchroActivity activity;

    SynchroHandler(SynchroActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /**
     * Returns null for a body Gson cannot parse, so callers treat a bad body the same as a
     * non-zero code.
     */
    private static <T> JSONResult<T> parse(Object json, Type type) {
        try {
            return new Gson().fromJson((String) json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilt on every call, photo rows first and then text rows; with 3 photo rows and 2 text
     * rows, indexes 0-2 are photos and 3-4 are texts, so both lists must keep their order during a
     * sync. The maps are the activity's own objects, so ids written into them stay there.
     */
    private List rows() {
        List rows = new ArrayList();
        if (activity.photoRows != null) {
            rows.addAll(activity.photoRows);
        }
        if (activity.textRows != null) {
            rows.addAll(activity.textRows);
        }
        return rows;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.pitText.setText((String) msg.obj);
                break;
            case 8:
                // The ring takes pendingCount, which this handler raises once for each row skipped
                // in sendNext.
                activity.progress = activity.pendingCount;
                activity.progressBar.setProgress(activity.progress);
                break;
            case 2: {
                JSONResult<Lookbook> result = parse(msg.obj, new TypeToken<JSONResult<Lookbook>>() {
                }.getType());
                // Without a saved lookbook, sendNext returns at once, so the chain is not started.
                if (result == null || result.code != 0 || result.data == null) {
                    activity.pitText.setText("同步失败");
                    break;
                }
                activity.lookbookInfo = new LookbookInfo();
                activity.lookbookInfo.lookbook = result.data;
                activity.markModified();
                activity.pitText.setText("正在同步图片......");
                sendEmptyMessage(3);
                break;
            }
            case 4:
            case 5:
            case 6: {
                JSONResult<LookbookItem> result = parse(msg.obj, new TypeToken<JSONResult<LookbookItem>>() {
                }.getType());
                if (result == null || result.code != 0 || result.data == null) {
                    activity.pitText.setText("同步失败");
                    break;
                }
                // The answer is matched to its row by position: it is taken to be the row at
                // count, which sendNext sent and count has not yet passed.
                Map row = (Map) rows().get(activity.count);
                row.put("id", result.data.id);
                // Both keys get the same server id; sendNext skips any row whose id is set, so
                // this row is not sent again.
                row.put("photo_id", result.data.id);
                // Only a what 5 answer sends the description follow-up, and only when pdesc is
                // non-null and non-empty; a pdesc of "" sends nothing.
                if (msg.what == 5 && !ObjectUtils.isEquals(row.get("pdesc"), null) && row.get("pdesc").toString().length() > 0) {
                    RequestParams desc = new RequestParams();
                    desc.put("photo_id", result.data.id);
                    desc.put("desc", row.get("pdesc").toString());
                    activity.sendRequest("photo_add_desc", desc);
                }
                activity.count++;
                sendEmptyMessage(3);
                break;
            }
            case 3:
                sendNext();
                break;
            default:
                break;
        }
    }

    private void sendNext() {
        // A stopped sync or a missing lookbook ends the chain here, and later what 3 messages do
        // nothing.
        if (!activity.running || activity.lookbookInfo == null) {
            return;
        }
        List rows = rows();
        // Skips rows that already carry an id, for example after an earlier stopped run; each skip
        // also posts what 8 to refresh the ring.
        while (activity.count < rows.size() && !ObjectUtils.isEquals(((Map) rows.get(activity.count)).get("id"), null)) {
            activity.count++;
            activity.pendingCount++;
            sendEmptyMessage(8);
        }
        // Also reached with zero rows, so an empty draft counts as finished at once and its state
        // is saved.
        if (activity.count >= rows.size()) {
            activity.saveSyncState();
            activity.stopLayout.setVisibility(View.GONE);
            activity.syncLayout.setVisibility(View.VISIBLE);
            activity.pitText.setText("同步完成");
            return;
        }
        Map row = (Map) rows.get(activity.count);
        RequestParams params = new RequestParams();
        params.put("lookbook_id", activity.lookbookInfo.lookbook.lookbook_id);
        // A row holding txt is sent as text; any other row is treated as a photo or video row and
        // must have a photo entry.
        if (!ObjectUtils.isEquals(row.get("txt"), null)) {
            params.put("type", row.get("txt_type").toString());
            params.put("txt", row.get("txt").toString());
            activity.sendRequest("txt_save", params);
            return;
        }
        String photo = row.get("photo").toString();
        try {
            // A photo already given as an http address is not attached as a file, so that request
            // carries no photo file.
            if (!photo.startsWith("http")) {
                params.put("photo", new File(photo));
            }
            // The cover is found by exact string comparison of the row's photo path with the
            // record's cover.
            if (activity.lookbookRecord != null && photo.equals(activity.lookbookRecord.cover)) {
                params.put("is_cover", "1");
            }
            if (ObjectUtils.isEquals(row.get("video"), null)) {
                activity.sendRequest("lookbook_photo_upload", params);
            } else {
                params.put("video", new File(row.get("video").toString()));
                activity.sendRequest("video_save", params);
            }
        } catch (FileNotFoundException e) {
            activity.pitText.setText("同步失败");
        }
    }
}
