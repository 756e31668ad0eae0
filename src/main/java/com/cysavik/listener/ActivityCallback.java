package com.cysavik.listener;

/**
 * The home activity handed to its page fragments (setListener).
 */
public interface ActivityCallback {
}
