package com.cysavik.listener;

/**
 * Response of a request, with the tag (action) it was sent under.
 */
public interface ResponseListener {
    void onResponse(String tag, String result);
}
