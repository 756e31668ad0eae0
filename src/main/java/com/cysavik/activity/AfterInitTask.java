package com.cysavik.activity;

/**
 * Run by SearchActivity once it is shown: puts away the keyboard that its expanded search field
 * brought up, so the results stay in view.
 */
class AfterInitTask implements Runnable {
    private final SearchActivity activity;

    AfterInitTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideKeyboard(activity.searchView);
    }
}
