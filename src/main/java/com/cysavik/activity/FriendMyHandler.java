/*
 * Parses msg.obj as JSON and appends one FriendItem (uid and uname) per row to the list chosen by
 * activity.type. It then refreshes that list's adapter and sets the footer from the page size.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cysavik.bean.FriendItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Friend_myActivity's "friend_my" answer (what 1): the page's followed users (type 1) or followers
 * (type 2) fill the current tab's list (page 1 replaces it); the load-more footer shows while a page
 * comes back full.
 */
class FriendMyHandler extends Handler {
    private final Friend_myActivity activity;

    FriendMyHandler(Friend_myActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // The spinner stops before parsing, so it also stops on a nonzero code or bad JSON.
        activity.refreshList.onRefreshComplete();
        try {
            JSONObject result = new JSONObject((String) msg.obj);
            if (result.optInt("code", -1) != 0) {
                return;
            }
            JSONArray rows = result.optJSONArray("data");
            // Here type is a string; "1".equals is null-safe, so a null or any other value selects
            // the followers list.
            boolean following = "1".equals(activity.type);
            List list = following ? activity.flwingList : activity.flwList;
            // Page 1 clears the chosen list first, so a refresh does not duplicate earlier rows.
            if (activity.page == 1) {
                list.clear();
            }
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                FriendItem item = new FriendItem();
                item.uid = row.optString("uid");
                item.uname = row.optString("uname");
                list.add(item);
            }
            (following ? activity.flwingAdapter : activity.flwAdapter).notifyDataSetChanged();
            // Example: 20 rows show the footer, while 5 rows or a missing data array hide it.
            activity.footerView.setVisibility(rows != null && rows.length() >= 20 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            // A bad row stops the loop; earlier rows stay added, but the adapter is not notified.
            e.printStackTrace();
        }
    }
}
