/*
 * Shows the page at ApiUrls.buildUrl("writing.html") in a WebView with JavaScript, zoom and
 * wide-viewport layout turned on. It also chooses a default zoom level from the screen density.
 * All of the work happens in initData; the screen has no listeners and sends no requests.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

import com.cysavik.base.activity.BaseActivity;

import app.common.ApiUrls;

public class WebActivity extends BaseActivity {
	
	private WebView webView;

	@Override
	public final void initContentView() {
		setContentView(R.layout.activity_treaty);
	}

	@Override
	public final void initViews() {
		webView = (WebView) findViewById(R.id.wv_treat);
	}

	@Override
	public final void loadData() {
		
	}

	@Override
	public final void initData() {
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置是否支持变焦
		webView.getSettings().setSupportZoom(true);
		// 设置是否显示控制条
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true); //设置此属性，可任意比例缩放。
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true); //根据webview大小调整网页大小。
		WebSettings webSettings = webView.getSettings();
		//允许页面支持缩放
		webSettings.setSupportZoom(true);
		//启动Java脚本
		webSettings.setJavaScriptEnabled(true);
		// Lets page scripts open new windows without a user tap.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//显示内置缩放控件
		webSettings.setBuiltInZoomControls(true);
		//自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 获取屏幕参数：分辨率和像素密度
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = this.getWindowManager();
		// densityDpi from these metrics drives the zoom choice below.
		wm.getDefaultDisplay().getMetrics(metrics);

		// 获取屏幕像素密度来设置适当的缩放密度，网页缩放模式
		int mDensity = metrics.densityDpi;
		//高像素
		if (mDensity == 240) {
			// 240, 320 and 213 dpi all map to FAR, 160 maps to MEDIUM and 120 maps to CLOSE. Any
			// other density keeps the WebView's default zoom.
			webSettings.setDefaultZoom(ZoomDensity.FAR);
		}
		//中等像素 
		else if (mDensity == 160) {
			webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
		}
		//低像素
		else if (mDensity == 120) {
			webSettings.setDefaultZoom(ZoomDensity.CLOSE);
		}
		else if (mDensity == 320) {
			webSettings.setDefaultZoom(ZoomDensity.FAR);
		}
		else if (mDensity == 213) {
			webSettings.setDefaultZoom(ZoomDensity.FAR);
		}
		// Loaded last so that every setting above applies to this page.
		webView.loadUrl(ApiUrls.buildUrl("writing.html"));
	}

	@Override
	public final void initListeners() {
		
	}

	@Override
	public final void initOthers() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
