/*
 * Holds the dialog_note layout's root, its EditText and its two text buttons. inflate creates the
 * layout and hands the root to bind. bind resolves every child by id and refuses to build a
 * binding when any of them is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavik.R;

import viewutil.ViewFinder;

/**
 * The note dialog: the note field with cancel and save buttons.
 */
public final class DialogNoteBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText noteInput;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView saveButton;

  private DialogNoteBinding(@NonNull LinearLayout rootView, @NonNull EditText noteInput,
      @NonNull TextView cancelButton, @NonNull TextView saveButton) {
    this.rootView = rootView;
    this.noteInput = noteInput;
    this.cancelButton = cancelButton;
    this.saveButton = saveButton;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DialogNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached during inflation, so the parent supplies only layout parameters.
    // Attaching is done explicitly afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNoteBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left at the first missing id, so the note field is reported before
    // either button.
    missingId: {
      id = R.id.note_input;
      // A view with this id that is not an EditText makes this cast throw ClassCastException.
      EditText noteInput = (EditText) ViewFinder.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      TextView saveButton = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new DialogNoteBinding((LinearLayout) rootView, noteInput, cancelButton, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
