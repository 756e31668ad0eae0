/*
 * Wraps the grid_refresh layout: a ConstraintLayout root holding a pull-to-refresh grid, text and
 * divider views, a close button and a nested toolbar binding. inflate creates the tree and passes
 * it to bind. bind looks up each child by ID through ViewFinder in a fixed order and throws on the
 * first one that is absent. Besides plain views, it hands the search_header subtree to
 * ToolbarBinding.bind, and it stores the root twice, once as rootView and once as contentLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysavik.R;
import com.handmark.pulltorefresh.library.PullToRefreshFHGridView;

import viewutil.ViewFinder;

public final class GridRefreshBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final PullToRefreshFHGridView gridView;

  @NonNull
  public final View topDivider;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so instances come only from bind once every child has been found.
   */
  private GridRefreshBinding(@NonNull ConstraintLayout rootView, @NonNull TextView actionView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView subtitleView,
      @NonNull ImageButton backButton, @NonNull View bottomDivider, @NonNull TextView titleView,
      @NonNull ConstraintLayout headerLayout, @NonNull PullToRefreshFHGridView gridView,
      @NonNull View topDivider, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.contentLayout = contentLayout;
    this.subtitleView = subtitleView;
    this.backButton = backButton;
    this.bottomDivider = bottomDivider;
    this.titleView = titleView;
    this.headerLayout = headerLayout;
    this.gridView = gridView;
    this.topDivider = topDivider;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, because the view is added to it after
   * inflation rather than by the inflater.
   */
  @NonNull
  public static GridRefreshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.grid_refresh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridRefreshBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    // Any break leaves this block with id naming the view that was not found.
    missingId: {
      id = R.id.cl_renew;
      ConstraintLayout headerLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.ib_close;
      ImageButton backButton = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // contentLayout is the root itself, not a child, so it needs no lookup and cannot cause a
      // missing-ID error; the cast fails if the layout root is not a ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.pl_trend_cookbook_gridview;
      PullToRefreshFHGridView gridView =
          (PullToRefreshFHGridView) ViewFinder.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.search_header;
      View toolbar = ViewFinder.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view is turned into its nested binding by ToolbarBinding.bind, and that
      // binding is what the toolbar field stores.
      ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

      // This ID is written as a raw integer rather than an R constant, but it is looked up and
      // reported the same way as the others.
      id = 2131298030;
      TextView actionView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.tv_tip_desc;
      TextView subtitleView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.tv_tip_title;
      TextView titleView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Field names differ from the IDs here: view3 goes to bottomDivider and view4 to topDivider,
      // while tv_tip_desc and tv_tip_title fill subtitleView and titleView.
      id = R.id.view3;
      View bottomDivider = ViewFinder.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.view4;
      View topDivider = ViewFinder.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      return new GridRefreshBinding((ConstraintLayout) rootView, actionView, contentLayout,
          subtitleView, backButton, bottomDivider, titleView, headerLayout, gridView, topDivider,
          toolbarBinding);
    }
    // This point is reachable only through a break, so it always throws, with the resource name of
    // the first missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
