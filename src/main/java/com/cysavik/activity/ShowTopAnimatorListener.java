package com.cysavik.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Start of HomeNewActivity's top bar sliding back in: the bar, hidden at the end of its slide out,
 * is shown again.
 */
class ShowTopAnimatorListener extends AnimatorListenerAdapter {
    private final HomeNewActivity activity;

    ShowTopAnimatorListener(HomeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.topBar.setVisibility(View.VISIBLE);
    }
}
