package com.cysavik.views;

/**
 * The screen that owns a PullToRefreshView (handed to it by setActivityLifecycle): a pull on the
 * header calls its reload hook.
 */
public interface ActivityLifecycle {
    /** Reloads the screen's first page (BaseActivity's hook; Retrieve_allActivity fills it). */
    void resetAvatar();
}
