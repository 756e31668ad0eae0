package com.cysavik.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on an old home's full-screen update popup stays in the popup (as on HomeActivity's own):
 * nothing passes to the screen underneath, and only its update and cancel buttons close it.
 */
class UpdatePopupTouchListener implements View.OnTouchListener {
    UpdatePopupTouchListener(HomeActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
