/*
 * Parses SearchActivity's JSON answers on the main looper into the activity's lists. items() turns
 * any served page into LookbookItem rows and is also used by RetrieveAllHandler and
 * SearchPhotoHandler. For result pages the adapter attached to the list decides which list is
 * filled, and activity.page advances only after a full page.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.cysavik.bean.LookbookItem;
import com.zalnera.base.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchActivity's answers: a result page ("allsearch" what 1, or "search" of a tab switch) fills
 * the list being shown (page 1 replaces it) and keeps the load-more footer while pages come back
 * full; "lookbook_items" (what 2) opens the tapped lookbook once the server has served it.
 */
class SearchHandler extends Handler {
    /** Rows of a full result page. */
    static final int PAGE_SIZE = 20;

    private final SearchActivity activity;

    SearchHandler(SearchActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /** The rows of a served page (photos, lookbooks, trends, brands or users), null when it failed. */
    static List<LookbookItem> items(String json) {
        try {
            JSONObject result = new JSONObject(json);
            // A missing code reads as -1, so only an explicit 0 succeeds; anything else yields
            // null, which callers treat as leaving the list alone.
            if (result.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray rows = result.optJSONArray("data");
            List<LookbookItem> items = new ArrayList<>();
            // A missing data array gives an empty list, not null, so page 1 still clears the shown
            // list.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                LookbookItem item = new LookbookItem();
                item.lookbookId = row.optString("lookbook_id");
                item.photoId = row.optString("photo_id");
                item.trendId = row.optString("trend_id");
                item.season = row.optString("season");
                item.brandId = row.optString("brand_id");
                // One item type serves all five kinds, so fields fall back across keys: a brand
                // row with name but no brand gets brandName from name; keys absent everywhere
                // become empty strings.
                item.brandName = row.optString("brand", row.optString("name"));
                item.brandEnglishName = row.optString("brand_en", row.optString("name_en"));
                item.brandLogo = row.optString("logo");
                item.uid = row.optString("user_id");
                item.title = row.optString("title", row.optString("name", row.optString("user_name")));
                item.photo = row.optString("photo", row.optString("cover", row.optString("avatar")));
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // On a code-0 answer the lookbook to open comes from lookbookList at clickedPosition, not
        // from the answer.
        if (msg.what == 2) {
            try {
                JSONObject result = new JSONObject((String) msg.obj);
                if (result.optInt("code", -1) != 0) {
                    ToastUtils.show(activity, result.optString("msg"));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            Intent intent = new Intent(activity, LookbookItemsActivity.class);
            intent.putExtra("lookbook_id", ((LookbookItem) activity.lookbookList.get(activity.clickedPosition)).lookbookId);
            activity.startActivity(intent);
            return;
        }
        // The pull indicator is stopped before parsing, so a failed page still ends the refresh.
        activity.refreshList.onRefreshComplete();
        List<LookbookItem> page = items((String) msg.obj);
        if (page == null) {
            return;
        }
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so it
        // is unwrapped before the identity checks.
        ListAdapter shown = activity.refreshList.getRefreshableView().getAdapter();
        if (shown instanceof HeaderViewListAdapter) {
            shown = ((HeaderViewListAdapter) shown).getWrappedAdapter();
        }
        // An adapter matching none of the four falls back to lookbookList.
        List list = shown == activity.photoAdapter ? activity.photoList : shown == activity.trendAdapter ? activity.trendList
                : shown == activity.brandAdapter ? activity.brandList : shown == activity.userAdapter ? activity.userList : activity.lookbookList;
        if (activity.page == 1) {
            list.clear();
        }
        list.addAll(page);
        if (shown != null) {
            ((BaseAdapter) shown).notifyDataSetChanged();
        }
        // With PAGE_SIZE 20, a page of 20 rows moves page from 1 to 2 and keeps the footer; 19
        // rows hide it and leave page unchanged.
        boolean more = page.size() >= PAGE_SIZE;
        if (more) {
            activity.page++;
        }
        activity.footerView.setVisibility(more ? View.VISIBLE : View.GONE);
        activity.footerProgress.setVisibility(more ? View.VISIBLE : View.GONE);
    }
}
