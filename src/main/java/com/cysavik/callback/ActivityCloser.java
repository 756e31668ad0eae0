package com.cysavik.callback;

/**
 * Lets an adapter finish the screen that shows it.
 */
public interface ActivityCloser {
    void closeActivity();
}
