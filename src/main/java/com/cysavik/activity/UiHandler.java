/*
 * Parses a JSON reply from a posted message into rows for Edit_lookbookActivity and hands them
 * over on the main thread. Gson reads the string as a JSONResult of LookbookInfo. Each
 * LookbookItem becomes a map keyed by the names the screen reads, stamped with the current user's
 * id. The finished list replaces the activity's pendingItems before refreshItems runs.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysavik.model.JSONResult;
import com.cysavik.model.LookbookInfo;
import com.cysavik.model.LookbookItem;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edit_lookbookActivity's "lookbook_items" answer (what 1): the server's items become the screen's
 * pending items, which refreshItems merges into the grid.
 */
class UiHandler extends Handler {
    private final Edit_lookbookActivity activity;

    UiHandler(Edit_lookbookActivity activity) {
        // Bound to the main looper, so handleMessage may touch the activity's views whatever
        // thread sends the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // Stays null when parsing fails, so the guard below drops a malformed reply the same way
        // as a refused one.
        JSONResult<LookbookInfo> result = null;
        try {
            result = new Gson().fromJson((String) msg.obj, new TypeToken<JSONResult<LookbookInfo>>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Only code 0 with a non-null item list goes on; an empty list still replaces pendingItems
        // with no rows.
        if (result == null || result.code != 0 || result.data == null || result.data.item == null) {
            return;
        }
        List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();
        for (LookbookItem item : result.data.item) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("id", item.id);
            row.put("photo_id", item.id);
            row.put("user_id", User.getCurrentUser().getUserId());
            row.put("photo", item.photo);
            row.put("pdesc", item.pdesc);
            row.put("txt", item.txt);
            row.put("txt_type", item.txt_type);
            row.put("video", item.video);
            pending.add(row);
        }
        // Assigned first because refreshItems works from pendingItems.
        activity.pendingItems = pending;
        activity.refreshItems();
    }
}
