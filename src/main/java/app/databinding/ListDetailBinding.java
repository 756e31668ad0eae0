/*
 * Wraps the list_detail layout: a ConstraintLayout root with a list view, a header layout and four
 * text views. inflate builds the tree and returns bind's result. bind fetches each child by ID
 * through ViewFinder, in the order the IDs are listed, and throws on the first one that is absent,
 * so a returned binding has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysavik.R;

import viewutil.ViewFinder;

public final class ListDetailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView countView;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView statusView;

  private ListDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView countView,
      @NonNull TextView dateView, @NonNull ListView listView, @NonNull TextView nameView,
      @NonNull ConstraintLayout headerLayout, @NonNull TextView statusView) {
    this.rootView = rootView;
    this.countView = countView;
    this.dateView = dateView;
    this.listView = listView;
    this.nameView = nameView;
    this.headerLayout = headerLayout;
    this.statusView = statusView;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null. The inflater gets parent only for layout
   * params, and the view is added afterwards with addView.
   */
  @NonNull
  public static ListDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    // Each lookup that returns null breaks out of this block, leaving id at the missing ID.
    missingId: {
      id = R.id.lv_album;
      ListView listView = (ListView) ViewFinder.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout headerLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // Field names do not follow the IDs: tv_center is countView, tv_left is dateView, tv_right
      // is nameView and tv_tip is statusView.
      id = R.id.tv_center;
      TextView countView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      id = R.id.tv_left;
      TextView dateView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (dateView == null) {
        break missingId;
      }

      id = R.id.tv_right;
      TextView nameView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView statusView = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all children have been found.
      return new ListDetailBinding((ConstraintLayout) rootView, countView, dateView, listView,
          nameView, headerLayout, statusView);
    }
    // getResourceName gives the full name of the missing ID for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
