/*
 * Lets the user browse to a web page and turn its larger images into a photo selection. After each
 * page load, onPageFinished injects a script that defines load() and reveals the go button, which
 * runs load(). load() gathers every img src and passes them joined by "$|$" to
 * JsImageBridge.allimages. allimages builds pageImages, and collectLargeImages then sends HEAD
 * requests on a worker thread to find each image's Content-Length. URLs of images over 30000 bytes
 * go through handler to SelectPhotoActivity, and this screen finishes. The volatile loading flag,
 * shared by the bridge and the worker, keeps a second scan from starting while one runs.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.common.Logger;
import app.databinding.WebSearchBinding;

import com.cysavik.R;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GrabLookbookActivity extends AppCompatActivity  {
    private WebSearchBinding binding;


    /**
     * Set by allimages when a scan starts, and reset only when the worker thread throws. While it
     * is set, further allimages calls are ignored. It is volatile because the JavaScript bridge
     * thread and the worker thread both touch it.
     */
    private volatile boolean loading = false;

    /**
     * Updated in onProgressChanged with the WebView's current address.
     */
    private String currentUrl;

    /**
     * Written into the URL field by the clear button.
     */
    private String emptyString = "";
    /**
     * JavaScript defining load(). load() reads the src of every img element, joins them with "$|$"
     * and passes the string to allimages through the "loadimg" interface.
     */
    private String imageScrapeScript = "function load(){var urls = \"\"; var list = document.getElementsByTagName(\"img\") ;for (i = 0;i<list.length; i++){if(i == 0)  {urls =list[i].src;  }else{urls = urls +\"$|$\"+list[i].src;} }window.loadimg.allimages(urls);}";
    /**
     * One HashMap per page image, with key "url" and, after a successful HEAD request, key "len".
     * Built by allimages.
     */
    private List pageImages;
    /**
     * URLs of images larger than 30000 bytes. Filled on the worker thread and handed to
     * SelectPhotoActivity.
     */
    private List imageUrls;

    
    private void setListener() {

        binding.searchBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        binding.searchBar.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the load() function that onPageFinished injected; the button is invisible
                // until then.
                binding.webView.loadUrl("javascript:load()");
            }
        });

        binding.searchBar.urlEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        binding.searchBar.urlEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        binding.searchBar.urlEdit.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Accepts the Go or Send action, or a raw Enter key event. Returning true
                        // consumes it, so the input method does not act on it again.
                        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                            if (!StringUtils.isEmpty(binding.searchBar.urlEdit.getText().toString())) {
                                String url = binding.searchBar.urlEdit.getText().toString();
                                loadInputUrl(url);
                            } else {
                                ToastUtils.show(getApplicationContext(), R.string.input_url);
                            }

                            return true;
                        }
                        return false;

                    }
                });

        binding.searchBar.urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                if (s.toString().length() > 0) {
                    binding.searchBar.clearButton.setVisibility(View.VISIBLE);
                } else
                    binding.searchBar.clearButton.setVisibility(View.GONE);
            }
        });

        binding.searchBar.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.searchBar.urlEdit.setText(emptyString);
            }
        });


    }


    /**
     * Hides the soft keyboard for v's window and drops v's focus.
     */
    private void hideKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.clearFocus();
    }

    private void loadInputUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("http://") || (url.startsWith("https://"))) {
                binding.webView.loadUrl(url);
            } else {
                binding.webView.loadUrl("http://" + url);
            }
            hideKeyboard(this, binding.searchBar.urlEdit);
        } else {
            ToastUtils.show(this, "输入网址");
        }

    }

    /**
     * Works on a new thread in two passes. The first pass sends a HEAD request for each http/https
     * URL that mentions .png, .jpg or .gif and stores the Content-Length as "len". The second pass
     * keeps the URLs whose "len" exceeds 30000. Blocking network calls stay off the main thread,
     * and the result reaches the main thread only through handler.
     */
    private void collectLargeImages() {
        // pageImages is null until allimages has run, so the call at the end of setDatas returns
        // here.
        if (pageImages == null) {
            return;
        }
        imageUrls = new ArrayList<String>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    for (int i = 0; i < pageImages.size(); i++) {
                        if (!StringUtils.isEmpty(((Map<String, String>) pageImages.get(i)).get("url"))) {

                            if (((Map<String, String>) pageImages.get(i)).get("url").lastIndexOf(".png") > -1 || ((Map<String, String>) pageImages.get(i)).get("url").lastIndexOf(".jpg") > -1 || ((Map<String, String>) pageImages.get(i)).get("url").lastIndexOf(".gif") > -1) {
                                // Only absolute http/https sources are sized; data: or relative
                                // sources are skipped.
                                if (((Map<String, String>) pageImages.get(i)).get("url").startsWith("http://") || ((Map<String, String>) pageImages.get(i)).get("url").startsWith("https://")) {
                                    // A failed request leaves this image without a size; the scan goes on.
                                    try {
                                        Map<String, List<String>> head;
                                        URL url = new URL(((Map<String, String>) pageImages.get(i)).get("url"));
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        conn.setRequestMethod("HEAD");  // just send an head request instead to get head response
                                        head = conn.getHeaderFields();
                                        Iterator<String> iterator = head.keySet().iterator();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            // HttpURLConnection lists the status line under a null
                                            // key, which this check skips. The header name is
                                            // compared case-insensitively, and only the first
                                            // matching key is used.
                                            if (!StringUtils.isEmpty(key)) {
                                                if (key.toLowerCase().equals("Content-Length".toLowerCase())) {
                                                    List urls = head.get(key);
                                                    ((Map<String, String>) pageImages.get(i)).put("len", urls.get(0).toString());
                                                    Logger.logDebug(key, urls.toString());
                                                    break;
                                                }
                                            }
                                        }
                                        conn.disconnect();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }

                    for (int i = 0; i < pageImages.size(); i++) {
                        if (((Map<String, String>) pageImages.get(i)).containsKey("len")) {
                            // "len" holds the first value of the Content-Length header.
                            Long len = Long.valueOf(((Map<String, String>) pageImages.get(i)).get("len"));
                            // Example: a "len" of "45000" is kept and "12000" is dropped. Images
                            // without "len" were never sized and are skipped. A non-numeric value
                            // makes Long.valueOf throw, so the outer catch ends the scan with no
                            // result.
                            if (len > 30000) {
                                Logger.logDebug("len==>", "" + ((Map<String, String>) pageImages.get(i)).get("len").toString());
                                Logger.logDebug("url==>", ((Map<String, String>) pageImages.get(i)).get("url"));
                                imageUrls.add(((Map<String, String>) pageImages.get(i)).get("url"));
                            }

                        }
                    }

                    // Hands control back to the main thread through handler.
                    handler.sendEmptyMessage(1);

                } catch (Exception e) {
                    // Any failure clears loading, so a later run of load() can start a new scan.
                    // No message is sent, so the screen stays open.
                    e.printStackTrace();
                    loading = false;
                }
            }
        });

        thread.start();
    }

    /**
     * Message 1 passes imageUrls to SelectPhotoActivity as the "urls" string list and closes this
     * screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    Intent selectIntent = new Intent(GrabLookbookActivity.this, SelectPhotoActivity.class);
                    // imageUrls is assigned only in collectLargeImages, as an ArrayList, so the
                    // cast holds.
                    selectIntent.putStringArrayListExtra("urls", (ArrayList<String>) imageUrls);
                    startActivity(selectIntent);
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Exposed to page scripts as window.loadimg by setDatas. Its methods are called on the
     * WebView's JavaScript bridge thread, not the main thread.
     */
    public class JsImageBridge {
        Context context;

        public JsImageBridge(Context context) {
            this.context = context;
        }

        /** Called by the page's load() with every img src joined by "$|$". */
        @JavascriptInterface
        public void allimages(String urls) {
            // Drops calls while a scan is running, such as repeated taps of the go button.
            if (loading) {
                return;
            }
            loading = true;
            pageImages = new ArrayList();
            // split takes a regex, so "$" and "|" are escaped. Example: "a.jpg$|$b.png" gives two
            // entries. An empty string gives one entry with an empty URL, which collectLargeImages
            // skips.
            for (String url : urls.split("\\$\\|\\$")) {
                Map<String, String> image = new HashMap<String, String>();
                image.put("url", url);
                pageImages.add(image);
            }
            collectLargeImages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WebSearchBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRootView());

        // Pads the root view by the system bar insets so content is not drawn under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Hidden until onPageFinished has injected load(); tapping it earlier would call a
        // function the page does not define.
        binding.searchBar.goButton.setVisibility(View.INVISIBLE);
        setListener();
        setDatas();
    }

    public void setDatas() {
        final WebView webView = binding.webView;
        // JavaScript must be enabled for the injected script and the bridge to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // The name "loadimg" must match window.loadimg in imageScrapeScript.
        webView.addJavascriptInterface(new JsImageBridge(this), "loadimg");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Confirms each alert at once and reports it handled, so no dialog appears.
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
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                currentUrl = webView.getUrl();
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The script is injected again after every page load because a new page drops
                // earlier definitions. The callback only logs the evaluation result.
                webView.evaluateJavascript("javascript:" + imageScrapeScript, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        logResult((String) value);
                    }

                    public void logResult(String result) {
                        Logger.logVerbose("spider", result);
                    }
                });

                // load() now exists, so the go button is shown.
                binding.searchBar.goButton.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });

        // pageImages is still null at this point, so this call returns at once.
        collectLargeImages();
    }


}
