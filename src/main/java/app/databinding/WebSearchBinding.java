/*
 * Wraps the web_search layout, a LinearLayout root holding a WebView and a search_bar subtree
 * bound through SearchBarBinding. inflate builds the tree and returns bind's result, and bind
 * throws naming the first missing ID. The root is exposed both through getRootView and as
 * contentLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yalantis.ucrop.R;

import viewutil.ViewFinder;

public final class WebSearchBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final SearchBarBinding searchBar;

  @NonNull
  public final WebView webView;

  private WebSearchBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull SearchBarBinding searchBar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.searchBar = searchBar;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static WebSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout and the wb_view ID come from the fully qualified com.cysavik.R. The unqualified R
    // imported here comes from the ucrop library and supplies the search_bar ID.
    View root = inflater.inflate(com.cysavik.R.layout.web_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebSearchBinding bind(@NonNull View rootView) {
    // The cast comes before the lookups, so a root that is not a LinearLayout throws
    // ClassCastException before any missing-ID check.
    LinearLayout contentLayout = (LinearLayout) rootView;

    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.search_bar;
      View searchBar = ViewFinder.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      // searchBar stores the nested SearchBarBinding, not the raw view.
      SearchBarBinding searchBarBinding = SearchBarBinding.bind(searchBar);

      id = com.cysavik.R.id.wb_view;
      WebView webView = (WebView) ViewFinder.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebSearchBinding((LinearLayout) rootView, contentLayout,
          searchBarBinding, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
