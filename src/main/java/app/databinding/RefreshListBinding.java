/*
 * Wraps the refresh_list layout: a LinearLayout root with a pull-to-refresh list view and a navBar
 * subtree bound through StateViewBinding. The one-argument inflate gives a detached tree, and the
 * three-argument one can attach it to a parent; both return bind's result. bind throws with the
 * resource name of the first ID it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavik.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import viewutil.ViewFinder;

public final class RefreshListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PullToRefreshListView listView;

  @NonNull
  public final StateViewBinding stateView;

  private RefreshListBinding(@NonNull LinearLayout rootView,
      @NonNull PullToRefreshListView listView, @NonNull StateViewBinding stateView) {
    this.rootView = rootView;
    this.listView = listView;
    this.stateView = stateView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  /**
   * No parent and no attach, so the inflated tree is left detached.
   */
  @NonNull
  public static RefreshListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefreshListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.refresh_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    missingId: {
      // The list view comes from ID designer_homeListView and the state view from ID navBar.
      id = R.id.designer_homeListView;
      PullToRefreshListView listView =
          (PullToRefreshListView) ViewFinder.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.navBar;
      View stateView = ViewFinder.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }
      // stateView stores the nested StateViewBinding built from the navBar view, not the view
      // itself.
      StateViewBinding stateViewBinding = StateViewBinding.bind(stateView);

      return new RefreshListBinding((LinearLayout) rootView, listView, stateViewBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
