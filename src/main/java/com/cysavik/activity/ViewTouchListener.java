package com.cysavik.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A touch on Edit_TxtActivity's "more" popup closes it; the touch still reaches its buttons.
 */
class ViewTouchListener implements View.OnTouchListener {
    private final Runnable dismiss;

    ViewTouchListener(final Edit_TxtActivity a) {
        this.dismiss = () -> dismiss(a.morePopup);
    }


    static void dismiss(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss.run();
        return false;
    }
}
