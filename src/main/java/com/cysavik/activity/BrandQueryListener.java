/*
 * Each changed or submitted query is stored as the activity's keyword, and
 * Search_Brand_Activity.filterBrands is rerun over it; both callbacks return true to mark the
 * event handled.
 */
package com.cysavik.activity;

import android.widget.SearchView;

/**
 * Search_Brand_Activity's query: each change (and the submit) filters the cached brands by it.
 */
class BrandQueryListener implements SearchView.OnQueryTextListener {
    private final Search_Brand_Activity activity;

    BrandQueryListener(Search_Brand_Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.keyword = query;
        Search_Brand_Activity.filterBrands(activity);
        // Only a submit also takes focus away from the search box.
        activity.searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        activity.keyword = newText;
        Search_Brand_Activity.filterBrands(activity);
        return true;
    }
}
