package com.cysavik.callback;

/**
 * The list activity handed to its adapter.
 */
public interface ActivityCallback {
    void f();
}
