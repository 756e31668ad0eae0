/*
 * Shows a back button and a WebView. The web view loads the page that ApiUrls.buildUrl builds from
 * the relative path app/coupon.html, and the back button only closes this screen.
 */
package com.cysavik.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.ApiUrls;

import com.cysavik.R;

/**
 * The coupon rules page (MyCouponActivity's header button), loaded from the site.
 */
public class DocumentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or both lookups would return
        // null.
        setContentView(R.layout.activity_document);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever screen started this one; no result is passed back.
                finish();
            }
        });
        ((WebView) findViewById(R.id.web_view)).loadUrl(ApiUrls.buildUrl("app/coupon.html"));
    }
}
