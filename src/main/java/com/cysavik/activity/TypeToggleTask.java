package com.cysavik.activity;

import com.cysavik.R;

/**
 * Halfway through DFEditTxtActivity's flip, relabels the flip button for the text direction now chosen.
 */
class TypeToggleTask implements Runnable {
    private final DFEditTxtActivity activity;

    TypeToggleTask(DFEditTxtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.flipView.setText(activity.isTypeTwo ? R.string.redirect_horizontally : R.string.redirect_vertically);
    }
}
