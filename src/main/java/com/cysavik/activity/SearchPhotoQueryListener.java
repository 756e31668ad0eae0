/*
 * Starts a fresh Search_lookbook_photo_Activity search on submit: page is reset to 1 before
 * requestSearch, so the answer replaces the current tab's list.
 */
package com.cysavik.activity;

import android.widget.SearchView;

/**
 * Search_lookbook_photo_Activity's search field: a submitted query is searched in the current tab
 * from page 1.
 */
class SearchPhotoQueryListener implements SearchView.OnQueryTextListener {
    private final Search_lookbook_photo_Activity activity;

    SearchPhotoQueryListener(Search_lookbook_photo_Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The submitted query is sent as it is, with no empty check and no colour fallback.
        activity.page = 1;
        activity.hideKeyboard(activity.searchView);
        Search_lookbook_photo_Activity.requestSearch(activity, query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
