/*
 * Parses Search_Trend_cookbookActivity's trend_cookbook answer with Gson and maps each
 * TrendCookbook into the CookbookInfo rows its adapter shows; page advances only after a full page
 * of SearchHandler.PAGE_SIZE rows.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cysavik.model.CookbookInfo;
import com.cysavik.model.JSONResult;
import com.cysavik.model.TrendCookbook;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Search_Trend_cookbookActivity's "trend_cookbook" answer (what 1): the page's cookbooks fill the
 * list (page 1 replaces it); the load-more footer shows while pages come back full.
 */
class SearchTrendHandler extends Handler {
    private final Search_Trend_cookbookActivity activity;

    SearchTrendHandler(Search_Trend_cookbookActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // The header refresh ends before parsing, so a malformed or failed answer still stops the
        // indicator.
        activity.refreshView.onHeaderRefreshComplete();
        JSONResult<List<TrendCookbook>> result;
        // Gson reports malformed JSON as JsonParseException subclasses, so a bad body returns here
        // with the list untouched.
        try {
            result = new Gson().fromJson((String) msg.obj, new TypeToken<JSONResult<List<TrendCookbook>>>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return;
        }
        if (result == null || result.code != 0 || result.data == null) {
            return;
        }
        if (activity.page == 1) {
            activity.cookbooks.clear();
        }
        // Served fields are renamed: cn becomes the title, en the subtitle and cover the image
        // URL.
        for (TrendCookbook served : result.data) {
            CookbookInfo cookbook = new CookbookInfo();
            cookbook.id = served.cookbook_id;
            cookbook.title = served.cn;
            cookbook.subtitle = served.en;
            cookbook.imageUrl = served.cover;
            activity.cookbooks.add(cookbook);
        }
        activity.adapter.notifyDataSetChanged();
        // For example 20 cookbooks move page from 1 to 2 and show the footer; fewer hide it and
        // leave page unchanged.
        boolean more = result.data.size() >= SearchHandler.PAGE_SIZE;
        if (more) {
            activity.page++;
        }
        activity.footerView.setVisibility(more ? View.VISIBLE : View.GONE);
    }
}
