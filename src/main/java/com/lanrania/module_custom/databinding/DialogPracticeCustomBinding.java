/*
 * Holds typed references to the views of the dialog_practice_custom layout: a LinearLayout root
 * that is also exposed as dialogCard, a close button, a scrollable content area, a search field,
 * three text labels, a footer and two action texts. inflate creates the view tree and passes it to
 * bind, which resolves each child by ID and calls the private constructor. bind can also be called
 * directly on a view inflated elsewhere. All fields are final and set once, so a binding either
 * holds every view or is never created.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

public final class DialogPracticeCustomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogCard;

  @NonNull
  public final ImageButton dialogClose;

  @NonNull
  public final LinearLayout dialogContent;

  @NonNull
  public final ScrollView dialogContentScroll;

  @NonNull
  public final TextView dialogEyebrow;

  @NonNull
  public final LinearLayout dialogFooter;

  @NonNull
  public final TextView dialogPrimaryAction;

  @NonNull
  public final EditText dialogSearchInput;

  @NonNull
  public final TextView dialogSecondaryAction;

  @NonNull
  public final TextView dialogSubtitle;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Private so that instances only come from bind, after every lookup has returned a non-null
   * view.
   */
  private DialogPracticeCustomBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogCard, @NonNull ImageButton dialogClose,
      @NonNull LinearLayout dialogContent, @NonNull ScrollView dialogContentScroll,
      @NonNull TextView dialogEyebrow, @NonNull LinearLayout dialogFooter,
      @NonNull TextView dialogPrimaryAction, @NonNull EditText dialogSearchInput,
      @NonNull TextView dialogSecondaryAction, @NonNull TextView dialogSubtitle,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.dialogCard = dialogCard;
    this.dialogClose = dialogClose;
    this.dialogContent = dialogContent;
    this.dialogContentScroll = dialogContentScroll;
    this.dialogEyebrow = dialogEyebrow;
    this.dialogFooter = dialogFooter;
    this.dialogPrimaryAction = dialogPrimaryAction;
    this.dialogSearchInput = dialogSearchInput;
    this.dialogSecondaryAction = dialogSecondaryAction;
    this.dialogSubtitle = dialogSubtitle;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPracticeCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPracticeCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets layout params from it; attaching happens explicitly
    // below, which throws if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.dialog_practice_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPracticeCustomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block. Each step below stores its ID in id before searching, so a break leaves id
    // naming the first view not found, in the order listed. For example, if both dialogClose and
    // dialogTitle are missing, only dialogClose is reported.
    missingId: {
      // The card is not looked up because it is the root view itself. A root that is not a
      // LinearLayout fails here with ClassCastException before any ID is checked.
      LinearLayout dialogCard = (LinearLayout) rootView;

      id = R.id.dialogClose;
      // The declared type decides the cast applied to the found view, so a view of another class
      // under this ID raises ClassCastException instead of breaking out.
      ImageButton dialogClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogClose == null) {
        break missingId;
      }

      id = R.id.dialogContent;
      LinearLayout dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.dialogContentScroll;
      ScrollView dialogContentScroll = ViewBindings.findChildViewById(rootView, id);
      if (dialogContentScroll == null) {
        break missingId;
      }

      id = R.id.dialogEyebrow;
      TextView dialogEyebrow = ViewBindings.findChildViewById(rootView, id);
      if (dialogEyebrow == null) {
        break missingId;
      }

      id = R.id.dialogFooter;
      LinearLayout dialogFooter = ViewBindings.findChildViewById(rootView, id);
      if (dialogFooter == null) {
        break missingId;
      }

      id = R.id.dialogPrimaryAction;
      TextView dialogPrimaryAction = ViewBindings.findChildViewById(rootView, id);
      if (dialogPrimaryAction == null) {
        break missingId;
      }

      id = R.id.dialogSearchInput;
      EditText dialogSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (dialogSearchInput == null) {
        break missingId;
      }

      id = R.id.dialogSecondaryAction;
      TextView dialogSecondaryAction = ViewBindings.findChildViewById(rootView, id);
      if (dialogSecondaryAction == null) {
        break missingId;
      }

      id = R.id.dialogSubtitle;
      TextView dialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogSubtitle == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      return new DialogPracticeCustomBinding((LinearLayout) rootView, dialogCard, dialogClose,
          dialogContent, dialogContentScroll, dialogEyebrow, dialogFooter, dialogPrimaryAction,
          dialogSearchInput, dialogSecondaryAction, dialogSubtitle, dialogTitle);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form for the message, so a layout missing a view fails at bind time with a
    // NullPointerException instead of leaving a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
