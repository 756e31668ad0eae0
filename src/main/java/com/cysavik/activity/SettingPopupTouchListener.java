package com.cysavik.activity;

/**
 * A touch on DFLookbookSettingActivity's popup closes it; the touch still reaches its buttons.
 */
class SettingPopupTouchListener extends EditPopupTouchListener {
    SettingPopupTouchListener(final DFLookbookSettingActivity a) {
        super(() -> dismiss(a.popupWindow));
    }
}
