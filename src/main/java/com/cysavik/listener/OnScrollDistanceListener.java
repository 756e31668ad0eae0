package com.cysavik.listener;

/**
 * Scroll distance of a page, before and after the move.
 */
public interface OnScrollDistanceListener {
    void onScrollDistance(int oldDistance, int newDistance);
}
