/*
 * Gives typed access to the three TextViews inside R.layout.item_practice_dialog_option, whose
 * root must be a LinearLayout. inflate hands the inflated root to bind. bind checks the three IDs
 * in field order and either builds the binding or throws, naming the first ID it could not find.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

public final class ItemPracticeDialogOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView optionMeta;

  @NonNull
  public final TextView optionStatus;

  @NonNull
  public final TextView optionTitle;

  /**
   * Private, so only bind creates instances, and it does so after all three views were found.
   */
  private ItemPracticeDialogOptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView optionMeta, @NonNull TextView optionStatus, @NonNull TextView optionTitle) {
    this.rootView = rootView;
    this.optionMeta = optionMeta;
    this.optionStatus = optionStatus;
    this.optionTitle = optionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPracticeDialogOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPracticeDialogOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_practice_dialog_option, parent, false);
    // parent must be non-null when attachToParent is true. Inflation itself never attaches, so the
    // layout parameters still come from parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPracticeDialogOptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the ID being looked up, so after a break it identifies the absent view. For
    // example, if optionStatus is absent, optionTitle is never looked up.
    missingId: {
      id = R.id.optionMeta;
      TextView optionMeta = ViewBindings.findChildViewById(rootView, id);
      if (optionMeta == null) {
        break missingId;
      }

      id = R.id.optionStatus;
      TextView optionStatus = ViewBindings.findChildViewById(rootView, id);
      if (optionStatus == null) {
        break missingId;
      }

      id = R.id.optionTitle;
      TextView optionTitle = ViewBindings.findChildViewById(rootView, id);
      if (optionTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new ItemPracticeDialogOptionBinding((LinearLayout) rootView, optionMeta, optionStatus,
          optionTitle);
    }
    // Converts the failing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
