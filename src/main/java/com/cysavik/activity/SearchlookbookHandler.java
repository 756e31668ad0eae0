/*
 * Turns a search_tags JSON answer into SearchlookbookActivity's filter state. Gson parses the
 * message text into SearchTags, and its three lists are stored together in a new FilterOptions on
 * the activity. One adapter is built per list and set on the matching grid. Any other what value,
 * a parse error or a missing list leaves the activity untouched.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysavik.model.FilterOptions;
import com.cysavik.model.SearchTags;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.adapter.ColorAdapter;
import app.adapter.StringListAdapter;
import app.adapter.TextListAdapter;

/**
 * SearchlookbookActivity's "search_tags" answer (what 1, the bare facets): its countries, colours
 * and details become the filter options and fill the area, colour and details grids.
 */
class SearchlookbookHandler extends Handler {
    private final SearchlookbookActivity activity;

    SearchlookbookHandler(SearchlookbookActivity activity) {
        // Bound to the main looper, so the grids can be touched here whatever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        SearchTags tags;
        try {
            tags = new Gson().fromJson((String) msg.obj, SearchTags.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return;
        }
        // All three lists must be present; a partial answer is dropped whole, so this method never
        // leaves the grids holding a mix of old and new options.
        if (tags == null || tags.country == null || tags.color == null || tags.detail == null) {
            return;
        }
        FilterOptions options = new FilterOptions();
        options.areas = tags.country;
        options.colors = tags.color;
        options.details = tags.detail;
        activity.filterOptions = options;
        activity.areaAdapter = new StringListAdapter(options.areas, activity);
        activity.colorAdapter = new ColorAdapter(options.colors, activity);
        activity.detailsAdapter = new TextListAdapter(options.details, activity);
        activity.areaGrid.setAdapter(activity.areaAdapter);
        activity.colorGrid.setAdapter(activity.colorAdapter);
        activity.detailsGrid.setAdapter(activity.detailsAdapter);
    }
}
