/*
 * Plays a media address taken from the launching intent's "url" extra, either in a VideoView with
 * standard media controls when the "type" extra is 1 (the default) or in a WebView for any other
 * type. initViews must run before initDatas and setDatas, since they use the views it looks up.
 * initDatas shows a loading dialog; on the video path it stays up until the prepared listener set
 * in setDatas dismisses it. The play button appears when a video finishes and restarts it when
 * tapped. onStart and onPause start and stop playback only on the video path.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cysavik.base.activity.BaseActivity;

public class VideoActivity extends BaseActivity  {

	private VideoView videoView;
	private WebView webView;
	private MediaController mediaController;
	private ImageButton playButton;
	/**
	 * Selects the display path: 1 means VideoView, any other value means WebView; onStart and
	 * onPause check it too.
	 */
	private int type = 1;
	/**
	 * Starts as the intent's address; on the web path the progress callback overwrites it with the
	 * page currently shown.
	 */
	private String url;
	@Override
	public void ResumeDatas() {
		
	}

	@Override
	public void initDatas() {
		showLoadingDialog();
		url = getIntent().getStringExtra("url");
		type = getIntent().getIntExtra("type", 1);
		// Hidden at first; only the completion listener makes it visible again.
		playButton.setVisibility(View.GONE);
		if(type == 1) {	
			mediaController=new MediaController(this);  
            videoView.setMediaController(mediaController);  
            // Links both ways so the controller's buttons drive this VideoView.
            mediaController.setMediaPlayer(videoView);  
            // Any address beginning with "http", including "https", is passed as a Uri; anything
            // else is treated as a local file path.
            if(url.startsWith("http")) {
            	Uri uri=Uri.parse(url);  
            	 videoView.setVideoURI(uri);  
            }
            else
            	videoView.setVideoPath(url);
            videoView.requestFocus();  
		}
		else{
			// No prepared callback fires for a web page, so the dialog is dismissed here rather
			// than left open.
			dismissLoadingDialog();
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true); 
			webView.getSettings().setSupportZoom(true);
		    // Zoom support plus wide viewport and overview mode let a page wider than the screen
		    // open fully zoomed out.
		    webView.getSettings().setBuiltInZoomControls(true);//support zoom  
		    webView.getSettings().setUseWideViewPort(true); 
		    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		    webView.getSettings().setLoadWithOverviewMode(true); 
		    webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						JsResult result) {
					// Confirms every alert at once without showing a dialog, so page script
					// waiting on it carries on.
					result.confirm();
					return true;
				}

				@Override
				public boolean onJsBeforeUnload(WebView view, String url,
						String message, JsResult result) {
					return super.onJsBeforeUnload(view, url, message, result);
				}

				@Override
				public boolean onJsConfirm(WebView view, String url,
						String message, JsResult result) {
					return super.onJsConfirm(view, url, message, result);
				}

				@Override
				public boolean onJsPrompt(WebView view, String url,
						String message, String defaultValue, JsPromptResult result) {
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Runs on each progress step, keeping the field equal to the WebView's current
					// address.
					url = webView.getUrl();
				}
		    	
		    });
		    webView.setWebViewClient(new WebViewClient() {  
		        @Override 
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
		        	
		        } 
		        @Override  
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		            // Loads every clicked link in this same WebView; returning true tells the
		            // WebView the load was handled here.
		            view.loadUrl(url);  
		            return true;  
		        }    
		    }); 
		    webView.loadUrl(url);
		}
	}

	@Override
	public void initViews() {
		videoView = (VideoView) findViewById(R.id.vv);
		webView = (WebView) findViewById(R.id.web);
		playButton = (ImageButton) findViewById(R.id.play_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_button:
			// Restarts the video after the completion listener revealed the button, then hides the
			// button again.
			videoView.start();
			playButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_video);
	}

	@Override
	public void setDatas() {
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setVisibility(View.VISIBLE);
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				dismissLoadingDialog();
			}
		});
	}

	@Override
	public void setListener() {
		playButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// Stops playback whenever the activity leaves the foreground; the web path is left
		// untouched.
		if(type == 1)
			videoView.stopPlayback();
		super.onPause();
	}

	@Override
	protected void onStart() {
		if(type == 1)
			videoView.start();
		super.onStart();
	}

}
