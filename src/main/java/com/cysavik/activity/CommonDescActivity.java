/*
 * Shows a web page from ApiUrls under the standard header with a fixed title and no right button;
 * the back button finishes the activity.
 */
package com.cysavik.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;

import app.common.ApiUrls;

public class CommonDescActivity extends AppCompatActivity {

	private ImageButton backButton;
	private TextView titleView;
	private Button rightButton;
	private WebView webView;
	
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();			
			}
			
		});
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setTextSize(17);
		titleView.setText("常见问题Q&A");
		
		rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.my_web_view);
		// A plain WebViewClient makes link taps load inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ApiUrls.buildSaleQaUrl());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_desc);
		initViews();
	}

}
