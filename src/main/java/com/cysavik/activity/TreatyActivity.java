/*
 * Shows a web page in a WebView, with the page address and title taken from the "url" and "name"
 * intent extras. initViews binds the views, initDatas sets up and loads the WebView, and the back
 * button closes the screen.
 */
package com.cysavik.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.zalnera.base.util.StringUtils;

public class TreatyActivity extends BaseActivity {

	private ImageButton backButton;
	private ImageButton shareButton;

	private TextView titleView;

	private WebView webView;
	
	private String name,url;

	@Override
	public void ResumeDatas() {
	}

	@Override
	public void initDatas() {
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		// Without a name, the title keeps its layout default.
		if(!StringUtils.isEmpty(name)){
			titleView.setText(name);
		}
		shareButton.setVisibility(View.GONE);
		// Enables JavaScript and zoom. The wide viewport and overview mode start the page zoomed
		// out to fit the screen width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);

		// Both clients are handed this activity.
		webView.setWebChromeClient(new TreatyChromeClient(this));
		webView.setWebViewClient(new TreatyWebClient(this));
		// With no url, nothing is loaded.
		if(!StringUtils.isEmpty(url)){
			webView.loadUrl(url);
		}
		
	}

	@Override
	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.toolbar_back_button);
		shareButton = (ImageButton) findViewById(R.id.toolbar_right_button);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		webView = (WebView) findViewById(R.id.aboutus_web_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_button:
			TreatyActivity.this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_treaty);
	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);

	}
	

}
