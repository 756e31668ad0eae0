package com.cysavik.activity;

/**
 * A pull on Search_lookbook_photo_Activity's list searches the current tab again from page 1.
 */
class SearchPhotoRefreshRunnable implements Runnable {
    private final Search_lookbook_photo_Activity activity;

    SearchPhotoRefreshRunnable(Search_lookbook_photo_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.page = 1;
        new SearchPhotoLoadMoreRunnable(activity).run();
    }
}
