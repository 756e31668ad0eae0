/*
 * Holds the footer layout's root with its back and search image buttons, a Button and two text
 * views. inflate creates the layout and bind resolves each child by id. FragmentFavoriteBinding
 * also calls bind on a copy of this layout included inside its own, so the checks here run for
 * that page too.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavik.R;

import viewutil.ViewFinder;

/**
 * The title bar included by several screens: back button, title, search button and the right-hand
 * button and text.
 */
public final class FooterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final Button rightButton;

  @NonNull
  public final TextView rightText;

  private FooterBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull TextView titleText, @NonNull ImageButton searchButton, @NonNull Button rightButton,
      @NonNull TextView rightText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.searchButton = searchButton;
    this.rightButton = rightButton;
    this.rightText = rightText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflated unattached so the parent supplies layout parameters only. attachToParent true needs a
   * non-null parent.
   */
  @NonNull
  public static FooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left at the first missing child, with id still set to that child's id,
    // so the reported id follows the lookup order: back, title, search, right button, right text.
    missingId: {
      id = R.id.back_button;
      // The back and search views must be ImageButtons; a different view class with the same id
      // makes the cast throw.
      ImageButton backButton = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.search_button;
      ImageButton searchButton = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.right_button;
      // right_button is cast to Button, unlike the two image buttons, so it must be a Button or a
      // subclass of Button.
      Button rightButton = (Button) ViewFinder.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. An included copy therefore needs a LinearLayout as its
      // top view.
      return new FooterBinding((LinearLayout) rootView, backButton, titleText, searchButton,
          rightButton, rightText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the first missing child.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
