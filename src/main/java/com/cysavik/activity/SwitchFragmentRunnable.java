package com.cysavik.activity;

import androidx.fragment.app.Fragment;

import com.cysavik.R;

/**
 * Shows the fragment chosen in OtherActivity's menu in its content area, in place of the one
 * showing (as HomeActivity's switch does).
 */
class SwitchFragmentRunnable implements Runnable {
    private final OtherActivity activity;
    private final Fragment fragment;

    SwitchFragmentRunnable(OtherActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }
}
