/*
 * Parses the JSON text in msg.obj, picks the target list and adapter by activity.type (2 means
 * photos, any other value lookbooks), and appends one LookbookItem per row. It reads activity.type
 * and activity.page when the answer arrives, so both must still describe the request that produced
 * it.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cysavik.bean.LookbookItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Favorite_myActivity's "favorite_my" answer (what 1): the page's photos or lookbooks fill the
 * current tab's list (page 1 replaces it); the load-more footer shows while a page comes back full.
 */
class FavoriteMyHandler extends Handler {
    private final Favorite_myActivity activity;

    FavoriteMyHandler(Favorite_myActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // The refresh spinner stops before parsing, so it also stops when the code is nonzero or
        // the JSON is malformed.
        activity.refreshList.onRefreshComplete();
        try {
            JSONObject result = new JSONObject((String) msg.obj);
            // A missing code counts as -1, so the answer is treated as failed and the list is left
            // as it was.
            if (result.optInt("code", -1) != 0) {
                return;
            }
            JSONArray rows = result.optJSONArray("data");
            List list = activity.type == 2 ? activity.photoList : activity.lookbookList;
            if (activity.page == 1) {
                list.clear();
            }
            // A missing data array adds nothing, but on page 1 the list has already been cleared,
            // so it then shows empty.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                LookbookItem item = new LookbookItem();
                item.lookbookId = row.optString("lookbook_id");
                item.photoId = row.optString("photo_id");
                item.title = row.optString("title");
                item.brandName = row.optString("brand");
                item.photo = row.optString("photo");
                list.add(item);
            }
            (activity.type == 2 ? activity.photoAdapter : activity.lookbookAdapter).notifyDataSetChanged();
            // Example: 20 rows show the footer for another page, while 19 rows or no data hide it.
            activity.footerView.setVisibility(rows != null && rows.length() >= 20 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            // A bad row stops the loop midway; rows added before it stay in the list, but the
            // adapter is not notified and the footer is not updated.
            e.printStackTrace();
        }
    }
}
