package com.cysavik.activity;

/**
 * DFEditTxtActivity's text box: the confirm button shows while there is text.
 */
class TextChangeWatcher extends TitleTextWatcher {
    TextChangeWatcher(DFEditTxtActivity activity) {
        super(activity.confirmButton);
    }
}
