package com.cysavik.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links of TreatyActivity's page inside its own WebView.
 */
class TreatyWebClient extends WebViewClient {
    private final TreatyActivity activity;

    TreatyWebClient(TreatyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
