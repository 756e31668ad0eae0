/*
 * Wraps the main_content layout, a LinearLayout root with a tool header, a check image, a list, a
 * divider, four text views and a top_bar subtree bound through FooterBinding. inflate creates the
 * tree, optionally attaching it to a parent, and returns bind's result. bind casts the root first,
 * then fetches each child by ID through ViewFinder, throwing with the resource name of the first
 * one it cannot find. On success every field is set, and mainLayout and rootView are the same
 * object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysavik.R;

import viewutil.ViewFinder;

public final class MainContentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final ListView listView;

  @NonNull
  public final FooterBinding bottomBar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView selectAllView;

  @NonNull
  public final TextView timeView;

  @NonNull
  public final TextView countView;

  @NonNull
  public final View dividerView;

  private MainContentBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout headerLayout,
      @NonNull ImageView imageView, @NonNull LinearLayout mainLayout, @NonNull ListView listView,
      @NonNull FooterBinding bottomBar, @NonNull TextView titleView,
      @NonNull TextView selectAllView, @NonNull TextView timeView, @NonNull TextView countView,
      @NonNull View dividerView) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.imageView = imageView;
    this.mainLayout = mainLayout;
    this.listView = listView;
    this.bottomBar = bottomBar;
    this.titleView = titleView;
    this.selectAllView = selectAllView;
    this.timeView = timeView;
    this.countView = countView;
    this.dividerView = dividerView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  /**
   * Builds an unattached tree with no parent, the same as calling the three-argument form with
   * null and false.
   */
  @NonNull
  public static MainContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it after
   * inflation.
   */
  @NonNull
  public static MainContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainContentBinding bind(@NonNull View rootView) {
    // The root cast comes before the labeled block, so a root of the wrong type throws
    // ClassCastException rather than the missing-ID exception.
    LinearLayout mainLayout = (LinearLayout) rootView;

    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    // A lookup that returns null breaks out of this block, and id then still holds that view's ID.
    missingId: {
      id = R.id.cl_tool;
      ConstraintLayout headerLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.iv_check;
      ImageView imageView = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.lv_lookbooks;
      ListView listView = (ListView) ViewFinder.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.top_bar;
      View bottomBar = ViewFinder.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      // The top_bar child is passed to FooterBinding.bind, and bottomBar stores that nested
      // binding.
      FooterBinding bottomBarBinding = FooterBinding.bind(bottomBar);

      // Field names differ from the IDs: tv_delete fills titleView, tv_move fills timeView,
      // tv_info fills countView and view_line fills dividerView.
      id = R.id.tv_delete;
      TextView titleView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_select_all;
      TextView selectAllView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (selectAllView == null) {
        break missingId;
      }

      id = R.id.tv_move;
      TextView timeView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView countView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      id = R.id.view_line;
      View dividerView = ViewFinder.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      return new MainContentBinding((LinearLayout) rootView, headerLayout, imageView, mainLayout,
          listView, bottomBarBinding, titleView, selectAllView, timeView, countView, dividerView);
    }
    // This point is reached only by a break, so it always throws.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
