/*
 * Wraps the tab_layout layout. Its LinearLayout root holds a CommonTabLayout, a list, a divider,
 * an image, two inner LinearLayouts, a text view and a top_bar subtree bound through
 * FooterBinding. inflate builds the tree, optionally attaches it, and returns bind's result. bind
 * fetches the children by ID through ViewFinder in a fixed order, stops at the first one that is
 * absent and throws with its resource name. On success every public field is set, and footer is
 * the root itself.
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

import com.cysavik.R;
import com.flyco.tablayout.CommonTabLayout;

import viewutil.ViewFinder;

public final class TabLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FooterBinding bottomBar;

  @NonNull
  public final TextView badgeView;

  @NonNull
  public final View indicator;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout rightContainer;

  @NonNull
  public final CommonTabLayout tabLayout;

  private TabLayoutBinding(@NonNull LinearLayout rootView, @NonNull FooterBinding bottomBar,
      @NonNull TextView badgeView, @NonNull View indicator, @NonNull LinearLayout footer,
      @NonNull ImageView icon, @NonNull LinearLayout leftContainer, @NonNull ListView listView,
      @NonNull LinearLayout rightContainer, @NonNull CommonTabLayout tabLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.badgeView = badgeView;
    this.indicator = indicator;
    this.footer = footer;
    this.icon = icon;
    this.leftContainer = leftContainer;
    this.listView = listView;
    this.rightContainer = rightContainer;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static TabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null; the view is added with addView after
   * inflation, not by the inflater.
   */
  @NonNull
  public static TabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    // Every failed lookup breaks out of this block with id still naming the view that was not
    // found.
    missingId: {
      id = R.id.ctl_tablayout;
      CommonTabLayout tabLayout = (CommonTabLayout) ViewFinder.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Field names differ from the IDs: divider_line fills indicator, imageView5 fills icon,
      // ll_container fills leftContainer, ll_nodate fills rightContainer and tv_tip fills
      // badgeView.
      id = R.id.divider_line;
      View indicator = ViewFinder.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView icon = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout leftContainer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.ll_nodate;
      LinearLayout rightContainer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = R.id.lv_main;
      ListView listView = (ListView) ViewFinder.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // footer is just the root cast to LinearLayout, so it needs no lookup; the cast throws
      // ClassCastException if the root is another type.
      LinearLayout footer = (LinearLayout) rootView;

      id = R.id.top_bar;
      View bottomBar = ViewFinder.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      // bottomBar stores the FooterBinding made from top_bar rather than the top_bar view.
      FooterBinding bottomBarBinding = FooterBinding.bind(bottomBar);

      id = R.id.tv_tip;
      TextView badgeView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      return new TabLayoutBinding((LinearLayout) rootView, bottomBarBinding, badgeView, indicator,
          footer, icon, leftContainer, listView, rightContainer, tabLayout);
    }
    // This always throws, since only a break reaches here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
