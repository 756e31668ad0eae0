package com.cysavik.activity;

import com.zalnera.base.util.StringUtils;

/**
 * Asks for Search_lookbook_photo_Activity's next page of the current tab: the search field's
 * text, or the colour it was opened with when the field is empty.
 */
class SearchPhotoLoadMoreRunnable implements Runnable {
    private final Search_lookbook_photo_Activity activity;

    SearchPhotoLoadMoreRunnable(Search_lookbook_photo_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String typed = activity.searchText.getText().toString();
        Search_lookbook_photo_Activity.requestSearch(activity, StringUtils.isEmpty(typed) ? activity.color : typed);
    }
}
