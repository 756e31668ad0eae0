package com.cysavik.views;

/**
 * Marks the screen that owns a PullToRefreshView (handed to it by setActivityLifecycle). It
 * declares nothing: the screens that implement it share no method.
 */
public interface ActivityLifecycle {
}
