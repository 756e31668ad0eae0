/*
 * Shows a single WebView that loads one of several server pages, picked by a key. newInstance puts
 * the key into the arguments, onCreate reads it back, and onViewCreated configures the WebView and
 * loads the matching page. A missing or unknown key loads nothing.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.cysavik.R;

import app.common.ApiUrls;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebPageFragment extends Fragment {

    private String pageKey;
    private WebView webView;

    public WebPageFragment() {
        // Required empty public constructor
    }

    /**
     * The key is stored under "param1", the same name onCreate reads.
     */
    public static WebPageFragment newInstance(String key) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("param1", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageKey = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_webpage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.web_page);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        // The cache, disk files included, is cleared each time the view is created, so every page
        // is fetched fresh.
        webView.clearCache(true);

        if (pageKey != null && pageKey.equals("writer")) {
            webView.loadUrl(ApiUrls.buildUrl("writing_platform.html"));
        } else if (pageKey != null && pageKey.equals("terms")) {
            // The terms and privacy pages are laid out in a single column, fitted to the screen
            // width and shown at 250% text size.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setTextZoom(250);
            webView.loadUrl(ApiUrls.buildUrl("app/agreement.html"));
        } else if (pageKey != null && pageKey.equals("private_terms")) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setTextZoom(250);
            webView.loadUrl(ApiUrls.buildUrl("app/policy.html"));
        }
        else if (pageKey != null && pageKey.equals("common_question")) {
            webView.loadUrl(ApiUrls.buildUrl("designer_qa.html"));
        }
        else if (pageKey != null && pageKey.equals("personal_info_collection")) {
            webView.loadUrl(ApiUrls.buildUrl("app/collection.html"));
        }
        else if (pageKey != null && pageKey.equals("third_party_info_sharing")) {
            webView.loadUrl(ApiUrls.buildUrl("app/sdks.html"));
        }
    }
}
