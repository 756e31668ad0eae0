/*
 * Turns a non-empty submitted query into a fresh SearchActivity search: keyword and page are
 * stored on the activity before loadMore runs, so the answer replaces the list rather than adding
 * to it.
 */
package com.cysavik.activity;

import android.widget.SearchView;

import com.zalnera.base.util.StringUtils;

/**
 * SearchActivity's search field: a submitted query is searched in the current kind from page 1.
 */
class QueryListener implements SearchView.OnQueryTextListener {
    private final SearchActivity activity;

    QueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty query is consumed by returning true, so nothing is searched and the previous
        // keyword stays.
        if (StringUtils.isEmpty(query)) {
            return true;
        }
        activity.keyword = query;
        activity.page = 1;
        activity.hideKeyboard(activity.searchView);
        SearchActivity.loadMore(activity, query, null);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
