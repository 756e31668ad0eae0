package com.cysavik.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Slides HomeNewActivity's top bar up out of sight as the page scrolls down. The bar counts as
 * hidden at once, so further scroll events start no second slide; once out of sight it no longer
 * takes taps, unless it was called back meanwhile.
 */
class HideTopRunnable implements Runnable {
    private final HomeNewActivity activity;

    HideTopRunnable(HomeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(activity.topLayout, "translationY",
                new float[] { 0.0F, -activity.topBar.getHeight() });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!activity.topShown) {
                    activity.topBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.start();
        HomeNewActivity.access$1200(activity);
    }
}
