/*
 * Holds typed references to the search bar layout's root LinearLayout and its four child views. It
 * gets them either by inflating the search_bar layout or by binding a view that was already
 * inflated. Both inflate overloads end in bind, which looks up each child by id through ViewFinder
 * and throws as soon as one is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavik.R;

import viewutil.ViewFinder;

/**
 * The address bar above the web view: back button, URL field with its clear button, and the go
 * button.
 */
public final class SearchBarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final EditText urlEdit;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final Button goButton;

  private SearchBarBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull EditText urlEdit, @NonNull ImageButton clearButton, @NonNull Button goButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.urlEdit = urlEdit;
    this.clearButton = clearButton;
    this.goButton = goButton;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent returns the view unattached, and no container layout params are
    // applied to it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so attaching happens only through the addView
    // below. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block gives every lookup one shared exit. id always holds the last id looked
    // up, so after a break it names the view that is missing. If several views are missing, the
    // first absent one in this order is the one reported.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.url_edit;
      EditText urlEdit = (EditText) ViewFinder.findChildViewById(rootView, id);
      if (urlEdit == null) {
        break missingId;
      }

      id = R.id.clear_button;
      ImageButton clearButton = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.go_button;
      Button goButton = (Button) ViewFinder.findChildViewById(rootView, id);
      if (goButton == null) {
        break missingId;
      }

      // The cast assumes the bound root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new SearchBarBinding((LinearLayout) rootView, backButton, urlEdit, clearButton,
          goButton);
    }
    // The id is turned into its resource name, so the exception message says which view was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
