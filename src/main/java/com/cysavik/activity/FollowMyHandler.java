/*
 * Parses msg.obj as JSON and, by activity.type (2 for brands, any other value styles), appends one
 * FollowItem per row to that tab's list, then refreshes the matching adapter. Every item gets both
 * brand_id and style_id, and optString yields an empty string for an absent key.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cysavik.bean.FollowItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Follow_myActivity's "follow_my" answer (what 1): the page's followed brands or styles fill the
 * current tab's list (page 1 replaces it); the load-more footer shows while a page comes back full.
 */
class FollowMyHandler extends Handler {
    private final Follow_myActivity activity;

    FollowMyHandler(Follow_myActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // The spinner stops first, so it also stops on a failed code or malformed JSON.
        activity.refreshList.onRefreshComplete();
        try {
            JSONObject result = new JSONObject((String) msg.obj);
            if (result.optInt("code", -1) != 0) {
                return;
            }
            JSONArray rows = result.optJSONArray("data");
            List list = activity.type == 2 ? activity.brandList : activity.styleList;
            // Page 1 replaces the list; later pages append to it. An empty page 1 therefore leaves
            // the tab empty.
            if (activity.page == 1) {
                list.clear();
            }
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                FollowItem item = new FollowItem();
                item.brandId = row.optString("brand_id");
                item.styleId = row.optString("style_id");
                item.name = row.optString("name");
                list.add(item);
            }
            (activity.type == 2 ? activity.brandAdapter : activity.styleAdapter).notifyDataSetChanged();
            // Example: 20 rows keep the load-more footer, fewer rows or a missing array hide it.
            activity.footerView.setVisibility(rows != null && rows.length() >= 20 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            // A bad row ends the loop; rows added before it stay in the list, but no adapter
            // refresh or footer change happens.
            e.printStackTrace();
        }
    }
}
