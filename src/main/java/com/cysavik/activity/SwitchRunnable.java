package com.cysavik.activity;

import com.cysavik.R;

/**
 * Halfway through Edit_TxtActivity's flip, relabels the switch for the text direction now chosen.
 */
class SwitchRunnable implements Runnable {
    private final Edit_TxtActivity activity;

    SwitchRunnable(Edit_TxtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tvSwitch.setText(activity.isTypeTwo ? R.string.editd : R.string.editp);
    }
}
