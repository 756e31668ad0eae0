package com.cysavik.activity;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of DFHomeActivity's push token upload ("iostoken"): the server keeps the token; the
 * screen shows nothing for it, and a failed upload is sent again on the next login.
 */
class PushTokenResponseHandler extends TextHttpResponseHandler {
    PushTokenResponseHandler(DFHomeActivity activity) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
}
