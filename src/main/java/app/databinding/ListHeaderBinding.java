/*
 * Wraps the list_header layout, whose LinearLayout root holds a list view and a top_bar subtree
 * that is bound through FooterBinding. The root is exposed twice, as rootView through getRootView
 * and as the public contentLayout. The one-argument inflate creates a detached tree, while the
 * three-argument form can attach it. Both end in bind, which throws naming the first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavik.R;

import viewutil.ViewFinder;

public final class ListHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FooterBinding bottomBar;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ListView listView;

  private ListHeaderBinding(@NonNull LinearLayout rootView, @NonNull FooterBinding bottomBar,
      @NonNull LinearLayout contentLayout, @NonNull ListView listView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.listView = listView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the tree is returned unattached and without layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListHeaderBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException before any missing-ID check.
    LinearLayout contentLayout = (LinearLayout) rootView;

    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.lv_notes;
      ListView listView = (ListView) ViewFinder.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.top_bar;
      View bottomBar = ViewFinder.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      // The top_bar view is wrapped by FooterBinding, and that binding, not the view, is stored in
      // bottomBar.
      FooterBinding bottomBarBinding = FooterBinding.bind(bottomBar);

      return new ListHeaderBinding((LinearLayout) rootView, bottomBarBinding, contentLayout,
          listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
