package com.cysavik.activity;

import android.widget.SearchView;

/**
 * Search_Trend_cookbookActivity's search field: a submitted query becomes the keyword and its
 * cookbooks are asked for from page 1.
 */
class SearchTrendQueryListener implements SearchView.OnQueryTextListener {
    private final Search_Trend_cookbookActivity activity;

    SearchTrendQueryListener(Search_Trend_cookbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.keyword = query;
        activity.page = 1;
        activity.hideKeyboard(activity.searchView);
        Search_Trend_cookbookActivity.requestTrendCookbook(activity);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
