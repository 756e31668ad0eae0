package com.cysavik.activity;

/**
 * A pull on Search_Trend_cookbookActivity's list asks for its keyword's cookbooks again from page 1.
 */
class SearchTrendRefreshRunnable implements Runnable {
    private final Search_Trend_cookbookActivity activity;

    SearchTrendRefreshRunnable(Search_Trend_cookbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.page = 1;
        Search_Trend_cookbookActivity.requestTrendCookbook(activity);
    }
}
