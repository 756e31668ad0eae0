package com.cysavik.activity;

/**
 * Once the topic is bound, TopicActivity's page scrolls back to its top.
 */
class TopicScrollRunnable implements Runnable {
    private final TopicActivity activity;

    TopicScrollRunnable(TopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.scrollTo(0, 0);
    }
}
