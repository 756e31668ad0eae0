package com.cysavik.activity;

/**
 * Asks for Search_Trend_cookbookActivity's next page of cookbooks for its keyword.
 */
class SearchTrendLoadMoreRunnable implements Runnable {
    private final Search_Trend_cookbookActivity activity;

    SearchTrendLoadMoreRunnable(Search_Trend_cookbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Search_Trend_cookbookActivity.requestTrendCookbook(activity);
    }
}
