package com.cysavik.listener;

/**
 * Raw result of a request, with the key it was sent under.
 */
public interface RequestResultListener {
    void sendResult(String key, String result);
}
