/*
 * Handles one page of the user's lookbooks. Both outcomes first end the pull-to-refresh animation
 * and clear isLoading, which LookbookRefreshListener checks before asking for the next page. A
 * valid answer replaces the list on page 1 or extends it on later pages, saves that page locally
 * and updates the empty view.
 */
package com.cysavik.activity;

import android.view.View;

import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * DFMyLookBookActivity's "user_lookbook" answer: the page's lookbooks fill the list (page 1
 * replaces it) and are kept in the local lookbook table; the empty view shows when there are none.
 */
class LookbookListResponseHandler extends TextHttpResponseHandler {
    private final DFMyLookBookActivity activity;

    LookbookListResponseHandler(DFMyLookBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Reset before parsing, so even a malformed answer lets the user pull or scroll again.
        activity.listView.onRefreshComplete();
        activity.isLoading = false;
        JSONResult<List<Lookbook>> result = null;
        try {
            result = new Gson().fromJson(responseString, new TypeToken<JSONResult<List<Lookbook>>>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (result == null || result.code != 0 || result.data == null) {
            return;
        }
        // currentPage is read here, not changed, so it must already name the page this answer
        // belongs to.
        if (activity.currentPage == 1) {
            activity.lookbooks.clear();
        }
        activity.lookbooks.addAll(result.data);
        // Only the lookbooks of this page are saved, not the whole accumulated list.
        DFMyLookBookActivity.saveLookbooks(activity, result.data);
        activity.adapter.notifyDataSetChanged();
        // The check uses the accumulated list, so an empty later page does not bring back the
        // empty view.
        activity.emptyLayout.setVisibility(activity.lookbooks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A failed request keeps the current list and just makes loading possible again.
        activity.listView.onRefreshComplete();
        activity.isLoading = false;
    }
}
