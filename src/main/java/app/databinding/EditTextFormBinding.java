/*
 * Wraps the edit_text_form layout in an object whose public final fields give typed access to
 * eight children of its ConstraintLayout root. inflate builds the view tree and then hands it to
 * bind, and bind can also wrap a tree that already exists. bind fetches each child by ID through
 * ViewFinder. It either returns a binding with every child present or throws, naming the first ID
 * it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysavik.R;

import viewutil.ViewFinder;

public final class EditTextFormBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final ConstraintLayout formLayout;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final TextView hintView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  private EditTextFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionLayout, @NonNull EditText inputField,
      @NonNull TextView labelView, @NonNull ConstraintLayout formLayout, @NonNull TextView errorView,
      @NonNull TextView hintView, @NonNull TextView subtitleView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.inputField = inputField;
    this.labelView = labelView;
    this.formLayout = formLayout;
    this.errorView = errorView;
    this.hintView = hintView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, since attaching calls addView on it.
   */
  @NonNull
  public static EditTextFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the inflater use parent for layout params, and
    // keeps the returned view the layout root rather than parent.
    View root = inflater.inflate(R.layout.edit_text_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextFormBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the ID that was not
    // found.
    missingId: {
      id = R.id.cl_input;
      ConstraintLayout actionLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.et_title;
      EditText inputField = (EditText) ViewFinder.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      // Field names differ from the IDs: labelView is textView4, errorView is tv_center, hintView
      // is tv_left, subtitleView is tv_right and titleView is tv_tip.
      id = R.id.textView4;
      TextView labelView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout formLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.tv_center;
      TextView errorView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.tv_left;
      TextView hintView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.tv_right;
      TextView subtitleView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView titleView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root cast happens last, so a root of another type throws ClassCastException only once
      // all children have been found.
      return new EditTextFormBinding((ConstraintLayout) rootView, actionLayout, inputField,
          labelView, formLayout, errorView, hintView, subtitleView, titleView);
    }
    // This point is reached only through a break; getResourceName turns the numeric ID into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
