package com.cysavik.activity;

import android.webkit.WebChromeClient;

/**
 * Chrome client of TreatyActivity's page (JavaScript dialogs and the like run with the defaults).
 */
class TreatyChromeClient extends WebChromeClient {
    private final TreatyActivity activity;

    TreatyChromeClient(TreatyActivity activity) {
        this.activity = activity;
    }
}
