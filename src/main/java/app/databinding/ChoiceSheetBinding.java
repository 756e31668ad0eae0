/*
 * Holds the choice_sheet layout's root and its four text views together. inflate creates the
 * layout and passes the root to bind. bind looks up each required child by id and throws if any is
 * missing, so a returned binding always has every view set.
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
 * A bottom sheet with a title, two options and a cancel row.
 */
public final class ChoiceSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView option1View;

  @NonNull
  public final TextView option2View;

  @NonNull
  public final TextView cancelView;

  private ChoiceSheetBinding(@NonNull LinearLayout rootView, @NonNull TextView titleView,
      @NonNull TextView option1View, @NonNull TextView option2View, @NonNull TextView cancelView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.option1View = option1View;
    this.option2View = option2View;
    this.cancelView = cancelView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ChoiceSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToParent false so the parent can supply layout parameters
   * while adding the view stays a separate, explicit step. Passing true needs a non-null parent.
   */
  @NonNull
  public static ChoiceSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.choice_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChoiceSheetBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left at the first missing view, with id still holding that view's id.
    // The exception therefore names the first missing child in lookup order: title, option 1,
    // option 2, cancel.
    missingId: {
      id = R.id.title_view;
      // If a view with this id exists but is not a TextView, the cast throws ClassCastException
      // instead of the missing-view exception.
      TextView titleView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.option1_view;
      TextView option1View = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (option1View == null) {
        break missingId;
      }

      id = R.id.option2_view;
      TextView option2View = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (option2View == null) {
        break missingId;
      }

      id = R.id.cancel_view;
      TextView cancelView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout, so binding a root of another type throws here.
      return new ChoiceSheetBinding((LinearLayout) rootView, titleView, option1View, option2View,
          cancelView);
    }
    // getResourceName gives the id's full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
