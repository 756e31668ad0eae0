/*
 * Parses the JSON string of a what-1 message into a JSONResult of BrandStore lists. Each store's
 * name, city, website and coordinates are copied into a StoreItem in the activity's stores list,
 * and then the adapter and the empty view are refreshed. Other message kinds, an unparsable reply,
 * a non-zero code or missing data leave the list untouched.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cysavik.model.BrandStore;
import com.cysavik.model.JSONResult;
import com.cysavik.model.StoreItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Main-thread answer of Brand_InfoActivity: "brand_store_list" (what 1) fills the store list of
 * the chosen tab, or shows the empty text when the brand has no such store.
 */
class BrandInfoHandler extends Handler {
    private final Brand_InfoActivity activity;

    BrandInfoHandler(Brand_InfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        try {
            JSONResult<List<BrandStore>> result = new Gson().fromJson((String) msg.obj,
                    new TypeToken<JSONResult<List<BrandStore>>>() {
                    }.getType());
            if (result == null || result.code != 0 || result.data == null) {
                return;
            }
            // The list is cleared only after the reply is known good, so a failed request keeps
            // the stores already shown.
            activity.stores.clear();
            for (BrandStore store : result.data) {
                StoreItem item = new StoreItem();
                item.storeName = store.store_name;
                item.city = store.city;
                item.url = store.website;
                item.latitude = store.latitude;
                item.longitude = store.longitude;
                activity.stores.add(item);
            }
            activity.storeAdapter.notifyDataSetChanged();
            // An empty data array still counts as success and shows the empty text.
            activity.emptyView.setVisibility(activity.stores.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
