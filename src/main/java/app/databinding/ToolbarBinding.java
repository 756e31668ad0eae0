/*
 * Gives typed access to the toolbar layout's root, its search wrapper and its search text. bind
 * resolves both children by id and throws with the resource name of the first one that is absent.
 * Both inflate overloads inflate the view unattached and then delegate to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavik.R;

import viewutil.ViewFinder;

/**
 * The search toolbar: a tappable wrapper holding the search placeholder text.
 */
public final class ToolbarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout searchWrapper;

  @NonNull
  public final TextView searchText;

  private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout searchWrapper,
      @NonNull TextView searchText) {
    this.rootView = rootView;
    this.searchWrapper = searchWrapper;
    this.searchText = searchText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand only when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it naming the view that was not found.
    // searchWrapper is checked first, so it is the one reported when both are missing.
    missingId: {
      id = R.id.search_wrapper;
      LinearLayout searchWrapper = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (searchWrapper == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the view passed in must be the layout's root.
      return new ToolbarBinding((LinearLayout) rootView, searchWrapper, searchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
