/*
 * Each constructor turns one host screen's popup field, or its own dismiss method, into a single
 * Runnable, and onTouch runs it on every touch event the popup gets.
 */
package com.cysavik.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A touch on the full-screen edit popup of the lookbook/text editors closes it; the touch still reaches the popup's buttons.
 */
class EditPopupTouchListener implements View.OnTouchListener {
    private final Runnable dismiss;

    EditPopupTouchListener(Runnable dismiss) {
        this.dismiss = dismiss;
    }

    EditPopupTouchListener(final DFEditTxtActivity a) {
        // The lambda reads a.popupWindow when the touch comes, not at construction, so a popup
        // created or replaced later is still the one closed.
        this.dismiss = () -> dismiss(a.popupWindow);
    }

    EditPopupTouchListener(final Lookbook_SetActivity a) {
        this.dismiss = () -> dismiss(a.popupWindow);
    }

    EditPopupTouchListener(final Edit_lookbookActivity a) {
        this.dismiss = a::dismissPopups;
    }

    EditPopupTouchListener(final DFEditLookbookActivity a) {
        this.dismiss = a::dismissPopups;
    }

    EditPopupTouchListener(final DFMyLookBookActivity a) {
        this.dismiss = () -> dismiss(a.popup);
    }


    /**
     * Does nothing when the popup is null or already hidden, so repeated touches are harmless.
     */
    static void dismiss(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss.run();
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still run.
        return false;
    }
}
