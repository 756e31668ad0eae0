package com.cysavik.activity;

import android.view.animation.Animation;

/**
 * End of DFHomeActivity's tab indicator slide: the tab slid to becomes the current one, where the
 * next slide starts from.
 */
class IndicatorAnimationListener implements Animation.AnimationListener {
    private final DFHomeActivity activity;
    private final int tab;

    IndicatorAnimationListener(DFHomeActivity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.currentTab = tab;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
