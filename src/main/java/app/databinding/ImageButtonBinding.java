/*
 * Wraps an already inflated view tree whose root is a LinearLayout. It exposes a ConstraintLayout,
 * an image button and a text view found by ID, plus the root itself as footer. Only bind creates
 * instances, and it throws naming the first ID it fails to find.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysavik.R;

import viewutil.ViewFinder;

public final class ImageButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final TextView titleView;

  private ImageButtonBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout container,
      @NonNull ImageButton backButton, @NonNull LinearLayout footer,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.container = container;
    this.backButton = backButton;
    this.footer = footer;
    this.titleView = titleView;
  }

  @NonNull
  public static ImageButtonBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    // A missing child breaks out here with id still holding its ID.
    missingId: {
      id = R.id.cl_top_bar;
      ConstraintLayout container = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The field names do not match the IDs: iv_search fills backButton and tv_left fills
      // titleView.
      id = R.id.iv_search;
      ImageButton backButton = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // footer and rootView end up as the same LinearLayout object.
      LinearLayout footer = (LinearLayout) rootView;

      id = R.id.tv_left;
      TextView titleView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ImageButtonBinding((LinearLayout) rootView, container, backButton, footer,
          titleView);
    }
    // This resolves the numeric ID to its resource name, so the exception says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
