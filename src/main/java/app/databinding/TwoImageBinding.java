/*
 * Wraps the two_image layout, a RelativeLayout root holding two ImageViews found by ID. Either
 * inflate form builds the tree and returns bind's result. bind throws with the resource name of
 * the first ID it cannot find, so a returned binding always has both images set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavik.R;

import viewutil.ViewFinder;

public final class TwoImageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  private TwoImageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView leftImage,
      @NonNull ImageView rightImage) {
    this.rootView = rootView;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  /**
   * Inflates detached, with no parent supplying layout params.
   */
  @NonNull
  public static TwoImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.two_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoImageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    // A null lookup breaks out of this block with id still holding the missing ID.
    missingId: {
      id = R.id.left_image;
      ImageView leftImage = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = R.id.right_image;
      ImageView rightImage = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after both images have been found.
      return new TwoImageBinding((RelativeLayout) rootView, leftImage, rightImage);
    }
    // getResourceName turns the numeric ID into its name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
