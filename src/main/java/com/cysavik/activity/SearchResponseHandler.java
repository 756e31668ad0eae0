/*
 * Handles one SearchAllActivity "allsearch" request for a known page number: loading and the
 * footer are reset on success and on failure, while page and hasMore change only after a
 * successful answer.
 */
package com.cysavik.activity;

import com.cysavik.model.JSONResult;
import com.cysavik.model.SearchItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of one SearchAllActivity "allsearch" page: page 1 replaces the results, later pages add
 * to them; a full page (20) means more may follow.
 */
class SearchResponseHandler extends TextHttpResponseHandler {
    private final SearchAllActivity activity;
    private final int pageNum;

    SearchResponseHandler(SearchAllActivity activity, int pageNum) {
        this.activity = activity;
        this.pageNum = pageNum;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        activity.loading = false;
        activity.showFooter(false);
        // A Gson parse error leaves result null, which is then handled like a non-zero code.
        JSONResult<List<SearchItem>> result = null;
        try {
            result = new Gson().fromJson(responseString, new TypeToken<JSONResult<List<SearchItem>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Page 1 clears items even when the answer failed, so a failed first page leaves an empty
        // list.
        if (pageNum == 1) {
            activity.items.clear();
        }
        if (result != null && result.code == 0 && result.data != null) {
            activity.items.addAll(result.data);
            // page records the last page actually received; 20 rows set hasMore true, 19 set it
            // false.
            activity.page = pageNum;
            activity.hasMore = result.data.size() >= 20;
        } else {
            activity.hasMore = false;
        }
        activity.resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Only loading and the footer are reset here; items, page and hasMore keep their values.
        activity.loading = false;
        activity.showFooter(false);
    }
}
