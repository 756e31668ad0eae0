/*
 * Handles the answer to the editor's "lookbook_items" request. It parses a
 * JSONResult<LookbookInfo>, puts the server's item list on the activity, passes missing items to
 * activity.downloadServicePhoto, and then calls activity.setupGrid. Failures and unusable answers
 * change nothing on the activity.
 */
package com.cysavik.activity;

import com.cysavik.model.JSONResult;
import com.cysavik.model.LookbookInfo;
import com.cysavik.model.LookbookItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnera.base.util.ObjectUtils;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * DFEditLookbookActivity's "lookbook_items" answer: the server's items are kept in the local photo
 * table (all of them when none is stored yet, else those not stored), then the grid is rebuilt.
 */
class LookbookItemsHandler extends TextHttpResponseHandler {
    private final DFEditLookbookActivity activity;

    LookbookItemsHandler(DFEditLookbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONResult<LookbookInfo> result = null;
        try {
            result = new Gson().fromJson(responseString, new TypeToken<JSONResult<LookbookInfo>>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // A parse error leaves result null, so the activity's items and grid stay as they were.
        if (result == null || result.code != 0 || result.data == null || result.data.item == null) {
            return;
        }
        // Replaces the activity's item list with the server's, and the indexes passed below refer
        // to this list.
        activity.items = result.data.item;
        if (activity.photos == null || activity.photos.size() == 0) {
            // An index of -1 hands over the whole list at once.
            activity.downloadServicePhoto(activity.items, -1);
        } else {
            for (int i = 0; i < activity.items.size(); i++) {
                LookbookItem item = activity.items.get(i);
                boolean stored = false;
                // Matches by comparing each stored photo's "id" value with the item's id. The loop
                // does not break early, but stored stays true once a match is found.
                for (Map<String, Object> photo : activity.photos) {
                    stored = stored || ObjectUtils.isEquals(photo.get("id"), item.id);
                }
                if (!stored) {
                    activity.downloadServicePhoto(activity.items, i);
                }
            }
        }
        // Runs once, after every missing item has been passed on, whether or not any were missing.
        activity.setupGrid(activity.lookbook.lookbook_id);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
}
