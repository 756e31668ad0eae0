/*
 * Lets the user open a web page in a WebView and collect the sources of all its images, then pick
 * from them in SelectPhotoActivity. A typed query is turned into an https URL and loaded. Each
 * finished page gets a script injected that defines load(), and the ok button is shown. Tapping ok
 * runs load(), which joins every img src into one string and passes it to the "loadimg" JavaScript
 * interface. Once a message with what 1 reaches handler, imageUrls is sent on as a String list
 * extra. initData also restyles the platform SearchView through its internal ids and, by
 * reflection, its private fields.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysavik.base.activity.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 抓取网页中的图片
 */
public class Grab_lookbook_Activity extends BaseActivity {

	private ImageButton backButton;
	WebView webView;
	ImageButton okButton;
	SearchView searchView;
	List imgs;
	/**
	 * Reset to false at the start of every shouldOverrideUrlLoading call.
	 */
	boolean loaded = false;
	/**
	 * Passed to SelectPhotoActivity as an ArrayList, so it must stay an ArrayList; setupViews
	 * creates it that way.
	 */
	List<String> imageUrls;
	/**
	 * Only defines load(); it returns all img src values joined by "$|$" to
	 * window.loadimg.allimages, e.g. two images give "a.jpg$|$b.jpg", with no separator before the
	 * first.
	 */
	String loadImagesScript = "function load(){" + "var urls = \"\";"
			+ " var list = document.getElementsByTagName(\"img\") ;for (i = 0;i<list.length; i++){"
			+ "if(i == 0) " + " {urls =list[i].src; " + " }else{urls = urls +\"$|$\"+list[i].src;} "
			+ "}" + "window.loadimg.allimages(urls);" + "}";
	String url;
	private int searchTextId;
	TextView textView;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 signals that imageUrls is ready to hand on; other messages are ignored.
			if (msg.what == 1) {
				Intent toIntent = new Intent(Grab_lookbook_Activity.this, SelectPhotoActivity.class);
				toIntent.putStringArrayListExtra("urls", (ArrayList<String>) imageUrls);
				startActivity(toIntent);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_grab);
	}

	@Override
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.iv_back);
		okButton = (ImageButton) findViewById(R.id.iv_ok);
		searchView = (SearchView) findViewById(R.id.search_html);
		webView = (WebView) findViewById(R.id.wb_view);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final void setupViews() {
		WebSettings webSettings = webView.getSettings();
		// Needed for both the injected load() script and the "loadimg" bridge.
		webSettings.setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小

		// The name "loadimg" must match window.loadimg in loadImagesScript, or allimages is never
		// reached.
		webView.addJavascriptInterface(new LoadImgInterface(this, this), "loadimg");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Because loaded is set false just before the product check, any http or https URL
				// containing "product" returns false and the WebView loads it itself.
				loaded = false;
				// Schemes other than http and https are left to the WebView.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					return false;
				}
				if (url.contains("product")) {
					if (!loaded) {
						return false;
					}
				}
				// Other web links are loaded here and reported as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Injected after each page finishes so load() exists in that page before ok can
				// call it.
				view.loadUrl("javascript:" + loadImagesScript);
				okButton.setVisibility(View.VISIBLE);
			}
		});

		// Created before the worker thread starts so it is never null when filled or sent.
		imageUrls = new ArrayList<>();
		new Thread(new GrabLookbookRunnable(this)).start();
	}

	@Override
	public final void initData() {
		// Looks up the platform's internal id of the SearchView text field; other internal parts
		// are found the same way below.
		searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		textView = (TextView) searchView.findViewById(searchTextId);

		textView.setTextColor(Color.WHITE);
		textView.setTextSize(18);
		textView.setGravity(Gravity.BOTTOM);
		textView.setPadding(8, 5, 5, 8);

		// Keeps the field expanded instead of showing only the search icon.
		searchView.setIconified(false);

		int id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View v = searchView.findViewById(id);
		v.setBackgroundColor(Color.BLACK);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.search_w);
		ImageSpan span = new ImageSpan(this, bitmap);
		SpannableString spanString = new SpannableString("[drawable]");
		// The span covers all 10 characters of "[drawable]", so the placeholder shows as the
		// search_w icon.
		spanString.setSpan(span, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(" ");
		textView.append(spanString);
		textView.append(" 输入网址");
		// Text is built with the icon first, copied into the hint, then cleared, so the hint reads
		// as space, icon, " 输入网址".
		textView.setHint(textView.getText());
		textView.setText("");
		textView.setHintTextColor(Color.parseColor("#585858"));

		id = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
		ImageView imageView = (ImageView) searchView.findViewById(id);
		imageView.setImageResource(R.drawable.btn_close);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Makes the close button a 100 by 100 pixel square.
		params.width = 100;
		params.height = params.width;

		// All reflection sits in one try, so if any private field is missing the rest of it is
		// skipped and only a stack trace is printed.
		try {

			Class<?> argClass = searchView.getClass();
			// mSearchPlate
			Field ownField = argClass.getDeclaredField("mSearchPlate");
			ownField.setAccessible(true);
			ownField.get(searchView);
			// mSearchButton
			ownField = argClass.getDeclaredField("mSearchButton");
			ownField.setAccessible(true);
			ImageView mImg = (ImageView) ownField.get(searchView);
			mImg.setImageResource(R.drawable.search);
			// SearchAutoComplete
			ownField = argClass.getDeclaredField("mQueryTextView");
			ownField.setAccessible(true);
			// 替换输入框的光标
			Field mCursorDrawableRes = ownField.get(searchView).getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(ownField.get(searchView), R.drawable.line);

		} catch (Exception e) {
			e.printStackTrace();

		}
		// Ok stays hidden until onPageFinished shows it, so load() cannot be called before a page
		// has the script.
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void initListeners() {
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String query) {
				return false;

			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				if (query.startsWith("www")) {
					url = "https://" + query;
					webView.loadUrl(url);

				} else {
					Pattern pattern = Patterns.WEB_URL;
					Matcher matcher = pattern.matcher(query);
					if (matcher.matches()) {
						webView.loadUrl(query.contains("://") ? query : "https://" + query);
					} else
					Toast.makeText(Grab_lookbook_Activity.this,"请输入正确的网址", Toast.LENGTH_SHORT).show();
				}
				// Returning false leaves the SearchView's own submit handling in place.
				return false;
			}
		});
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				TextView textView2 = (TextView) searchView.findViewById(searchTextId);
				// Measures the typed text in pixels with the field's own paint.
				float width2 = textView2.getPaint().measureText(s + "");
				ViewGroup.MarginLayoutParams lty = (ViewGroup.MarginLayoutParams) textView2.getLayoutParams();
				// Below 200 px a 300 px left margin is set, and above 200 px it is removed; a
				// width of exactly 200 keeps the current margin.
				if (width2 < 200) {
					lty.setMargins(300, 0, 0, 0);
					textView2.setLayoutParams(lty);
				}
				if (width2 > 200) {
					lty.setMargins(0, 0, 0, 0);
					textView2.setLayoutParams(lty);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public final void finishSetup() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_ok:
			// Calls load() defined by the script injected in onPageFinished, which sends the image
			// list to the loadimg bridge.
			webView.loadUrl("javascript:load()");
			break;
		default:
			break;
		}

	}

}
