package com.cysavik.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A touch on DFLookbookSettingActivity's popup closes it; the touch still reaches its buttons.
 */
class SettingPopupTouchListener implements View.OnTouchListener {
    private final Runnable dismiss;

    SettingPopupTouchListener(final DFLookbookSettingActivity a) {
        this.dismiss = () -> dismiss(a.popupWindow);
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
