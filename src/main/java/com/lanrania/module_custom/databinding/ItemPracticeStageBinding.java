/*
 * Maps the seven child views of R.layout.item_practice_stage onto public final fields under a
 * LinearLayout root. The flow matches the other bindings here. inflate inflates without attaching,
 * attaches by hand only on request, then calls bind. bind resolves each ID in field order and
 * builds the instance only when none is null. A missing ID ends the call with a
 * NullPointerException naming that ID, so a binding exists only for a tree that contains all seven
 * views.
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

public final class ItemPracticeStageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView stageActionText;

  @NonNull
  public final TextView stageNextLesson;

  @NonNull
  public final TextView stageNumber;

  /**
   * Typed as plain View, not a widget subclass. Callers get only View methods on it unless they
   * cast.
   */
  @NonNull
  public final View stageProgressBar;

  @NonNull
  public final TextView stageProgressText;

  @NonNull
  public final TextView stageSubtitle;

  @NonNull
  public final TextView stageTitle;

  /**
   * Private, reached only from bind. Six arguments are TextViews, so their order must match the
   * call in bind exactly, or fields silently point at the wrong views.
   */
  private ItemPracticeStageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView stageActionText, @NonNull TextView stageNextLesson,
      @NonNull TextView stageNumber, @NonNull View stageProgressBar,
      @NonNull TextView stageProgressText, @NonNull TextView stageSubtitle,
      @NonNull TextView stageTitle) {
    this.rootView = rootView;
    this.stageActionText = stageActionText;
    this.stageNextLesson = stageNextLesson;
    this.stageNumber = stageNumber;
    this.stageProgressBar = stageProgressBar;
    this.stageProgressText = stageProgressText;
    this.stageSubtitle = stageSubtitle;
    this.stageTitle = stageTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPracticeStageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPracticeStageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach always false, so the root is returned detached unless the next step
    // adds it.
    View root = inflater.inflate(R.layout.item_practice_stage, parent, false);
    // attachToParent true with a null parent fails at addView, so the two arguments must agree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPracticeStageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The break leaves this block with id still set to the lookup that failed. Example: if
    // stageNumber, the third lookup, is null, stageProgressBar and the three after it are never
    // looked up, and the message names stageNumber's resource.
    missingId: {
      id = R.id.stageActionText;
      TextView stageActionText = ViewBindings.findChildViewById(rootView, id);
      if (stageActionText == null) {
        break missingId;
      }

      id = R.id.stageNextLesson;
      TextView stageNextLesson = ViewBindings.findChildViewById(rootView, id);
      if (stageNextLesson == null) {
        break missingId;
      }

      id = R.id.stageNumber;
      TextView stageNumber = ViewBindings.findChildViewById(rootView, id);
      if (stageNumber == null) {
        break missingId;
      }

      id = R.id.stageProgressBar;
      View stageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (stageProgressBar == null) {
        break missingId;
      }

      id = R.id.stageProgressText;
      TextView stageProgressText = ViewBindings.findChildViewById(rootView, id);
      if (stageProgressText == null) {
        break missingId;
      }

      id = R.id.stageSubtitle;
      TextView stageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (stageSubtitle == null) {
        break missingId;
      }

      id = R.id.stageTitle;
      TextView stageTitle = ViewBindings.findChildViewById(rootView, id);
      if (stageTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The LinearLayout cast throws if bind was
      // handed some other root type.
      return new ItemPracticeStageBinding((LinearLayout) rootView, stageActionText, stageNextLesson,
          stageNumber, stageProgressBar, stageProgressText, stageSubtitle, stageTitle);
    }
    // getResourceName yields the full package:type/name string used in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
