package com.cysavik.activity;

/**
 * Edit_TxtActivity's text box: its ibtn_search button shows while there is text.
 */
class TxtTextWatcher extends TitleTextWatcher {
    TxtTextWatcher(Edit_TxtActivity activity) {
        super(activity.searchButton);
    }
}
