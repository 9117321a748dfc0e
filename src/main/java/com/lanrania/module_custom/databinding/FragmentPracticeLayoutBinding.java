/*
 * Holds typed references to the views of R.layout.fragment_practice_layout in final fields, so
 * callers reach them without their own ID lookups. Either inflate overload inflates that layout
 * and passes the root to bind. bind looks up all 24 required child IDs one after another and calls
 * the private constructor only if every lookup succeeds. A null lookup stops binding with an
 * exception, so a returned instance never holds a null field. getRoot then hands back the
 * FrameLayout root that bind was given.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

public final class FragmentPracticeLayoutBinding implements ViewBinding {
  /**
   * The root that bind received, cast to FrameLayout there. getRoot returns this same object,
   * which the caller attaches if inflate did not.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnSearchPractice;

  @NonNull
  public final LinearLayout btnStartPractice;

  @NonNull
  public final TextView btnStartPracticeText;

  @NonNull
  public final LinearLayout lessonCondition;

  @NonNull
  public final TextView lessonConditionMeta;

  @NonNull
  public final ImageView lessonConditionStatus;

  @NonNull
  public final LinearLayout lessonInput;

  @NonNull
  public final TextView lessonInputMeta;

  @NonNull
  public final ImageView lessonInputStatus;

  @NonNull
  public final LinearLayout lessonPrint;

  @NonNull
  public final ImageView lessonPrintIcon;

  @NonNull
  public final TextView lessonPrintMeta;

  @NonNull
  public final TextView lessonPrintStatus;

  @NonNull
  public final TextView practiceCountText;

  /**
   * Declared as plain View, so only the View API is available on it without a cast. Unlike most
   * siblings, no widget subclass is assumed for it.
   */
  @NonNull
  public final View practiceProgressBar;

  @NonNull
  public final TextView practiceProgressText;

  @NonNull
  public final TextView recommendedDescription;

  @NonNull
  public final TextView recommendedDuration;

  @NonNull
  public final TextView recommendedEyebrow;

  @NonNull
  public final TextView recommendedKeyword;

  @NonNull
  public final TextView recommendedStepNumber;

  @NonNull
  public final TextView recommendedTitle;

  @NonNull
  public final LinearLayout stageContainer;

  @NonNull
  public final LinearLayout stageFilterContainer;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed a
   * null check there. Many parameters share the type TextView, so swapping two in the call from
   * bind would still compile but bind the wrong views.
   */
  private FragmentPracticeLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnSearchPractice, @NonNull LinearLayout btnStartPractice,
      @NonNull TextView btnStartPracticeText, @NonNull LinearLayout lessonCondition,
      @NonNull TextView lessonConditionMeta, @NonNull ImageView lessonConditionStatus,
      @NonNull LinearLayout lessonInput, @NonNull TextView lessonInputMeta,
      @NonNull ImageView lessonInputStatus, @NonNull LinearLayout lessonPrint,
      @NonNull ImageView lessonPrintIcon, @NonNull TextView lessonPrintMeta,
      @NonNull TextView lessonPrintStatus, @NonNull TextView practiceCountText,
      @NonNull View practiceProgressBar, @NonNull TextView practiceProgressText,
      @NonNull TextView recommendedDescription, @NonNull TextView recommendedDuration,
      @NonNull TextView recommendedEyebrow, @NonNull TextView recommendedKeyword,
      @NonNull TextView recommendedStepNumber, @NonNull TextView recommendedTitle,
      @NonNull LinearLayout stageContainer, @NonNull LinearLayout stageFilterContainer) {
    this.rootView = rootView;
    this.btnSearchPractice = btnSearchPractice;
    this.btnStartPractice = btnStartPractice;
    this.btnStartPracticeText = btnStartPracticeText;
    this.lessonCondition = lessonCondition;
    this.lessonConditionMeta = lessonConditionMeta;
    this.lessonConditionStatus = lessonConditionStatus;
    this.lessonInput = lessonInput;
    this.lessonInputMeta = lessonInputMeta;
    this.lessonInputStatus = lessonInputStatus;
    this.lessonPrint = lessonPrint;
    this.lessonPrintIcon = lessonPrintIcon;
    this.lessonPrintMeta = lessonPrintMeta;
    this.lessonPrintStatus = lessonPrintStatus;
    this.practiceCountText = practiceCountText;
    this.practiceProgressBar = practiceProgressBar;
    this.practiceProgressText = practiceProgressText;
    this.recommendedDescription = recommendedDescription;
    this.recommendedDuration = recommendedDuration;
    this.recommendedEyebrow = recommendedEyebrow;
    this.recommendedKeyword = recommendedKeyword;
    this.recommendedStepNumber = recommendedStepNumber;
    this.recommendedTitle = recommendedTitle;
    this.stageContainer = stageContainer;
    this.stageFilterContainer = stageFilterContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root therefore does not get layout parameters from a container
   * and is not attached. The caller must add getRoot to a view tree itself.
   */
  @NonNull
  public static FragmentPracticeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPracticeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout parameters are built for that container.
    // Attaching is always false here and is done just below, so bind sees the same detached or
    // attached root either way.
    View root = inflater.inflate(R.layout.fragment_practice_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout. Otherwise the cast at the end throws ClassCastException, and
   * it does so only after all lookups have succeeded.
   */
  @NonNull
  public static FragmentPracticeLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID of the lookup in progress, so a break out of this block leaves the
    // failing ID in it. Example: if the first two lookups succeed and btnStartPracticeText comes
    // back null, id is still R.id.btnStartPracticeText, the message names that resource, and the
    // 21 later IDs are never checked. Only the first absent view is reported per call.
    missingId: {
      id = R.id.btnSearchPractice;
      ImageButton btnSearchPractice = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchPractice == null) {
        break missingId;
      }

      id = R.id.btnStartPractice;
      LinearLayout btnStartPractice = ViewBindings.findChildViewById(rootView, id);
      if (btnStartPractice == null) {
        break missingId;
      }

      id = R.id.btnStartPracticeText;
      TextView btnStartPracticeText = ViewBindings.findChildViewById(rootView, id);
      if (btnStartPracticeText == null) {
        break missingId;
      }

      id = R.id.lessonCondition;
      LinearLayout lessonCondition = ViewBindings.findChildViewById(rootView, id);
      if (lessonCondition == null) {
        break missingId;
      }

      id = R.id.lessonConditionMeta;
      TextView lessonConditionMeta = ViewBindings.findChildViewById(rootView, id);
      if (lessonConditionMeta == null) {
        break missingId;
      }

      id = R.id.lessonConditionStatus;
      ImageView lessonConditionStatus = ViewBindings.findChildViewById(rootView, id);
      if (lessonConditionStatus == null) {
        break missingId;
      }

      id = R.id.lessonInput;
      LinearLayout lessonInput = ViewBindings.findChildViewById(rootView, id);
      if (lessonInput == null) {
        break missingId;
      }

      id = R.id.lessonInputMeta;
      TextView lessonInputMeta = ViewBindings.findChildViewById(rootView, id);
      if (lessonInputMeta == null) {
        break missingId;
      }

      id = R.id.lessonInputStatus;
      ImageView lessonInputStatus = ViewBindings.findChildViewById(rootView, id);
      if (lessonInputStatus == null) {
        break missingId;
      }

      id = R.id.lessonPrint;
      LinearLayout lessonPrint = ViewBindings.findChildViewById(rootView, id);
      if (lessonPrint == null) {
        break missingId;
      }

      id = R.id.lessonPrintIcon;
      ImageView lessonPrintIcon = ViewBindings.findChildViewById(rootView, id);
      if (lessonPrintIcon == null) {
        break missingId;
      }

      id = R.id.lessonPrintMeta;
      TextView lessonPrintMeta = ViewBindings.findChildViewById(rootView, id);
      if (lessonPrintMeta == null) {
        break missingId;
      }

      id = R.id.lessonPrintStatus;
      TextView lessonPrintStatus = ViewBindings.findChildViewById(rootView, id);
      if (lessonPrintStatus == null) {
        break missingId;
      }

      id = R.id.practiceCountText;
      TextView practiceCountText = ViewBindings.findChildViewById(rootView, id);
      if (practiceCountText == null) {
        break missingId;
      }

      id = R.id.practiceProgressBar;
      View practiceProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (practiceProgressBar == null) {
        break missingId;
      }

      id = R.id.practiceProgressText;
      TextView practiceProgressText = ViewBindings.findChildViewById(rootView, id);
      if (practiceProgressText == null) {
        break missingId;
      }

      id = R.id.recommendedDescription;
      TextView recommendedDescription = ViewBindings.findChildViewById(rootView, id);
      if (recommendedDescription == null) {
        break missingId;
      }

      id = R.id.recommendedDuration;
      TextView recommendedDuration = ViewBindings.findChildViewById(rootView, id);
      if (recommendedDuration == null) {
        break missingId;
      }

      id = R.id.recommendedEyebrow;
      TextView recommendedEyebrow = ViewBindings.findChildViewById(rootView, id);
      if (recommendedEyebrow == null) {
        break missingId;
      }

      id = R.id.recommendedKeyword;
      TextView recommendedKeyword = ViewBindings.findChildViewById(rootView, id);
      if (recommendedKeyword == null) {
        break missingId;
      }

      id = R.id.recommendedStepNumber;
      TextView recommendedStepNumber = ViewBindings.findChildViewById(rootView, id);
      if (recommendedStepNumber == null) {
        break missingId;
      }

      id = R.id.recommendedTitle;
      TextView recommendedTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendedTitle == null) {
        break missingId;
      }

      id = R.id.stageContainer;
      LinearLayout stageContainer = ViewBindings.findChildViewById(rootView, id);
      if (stageContainer == null) {
        break missingId;
      }

      id = R.id.stageFilterContainer;
      LinearLayout stageFilterContainer = ViewBindings.findChildViewById(rootView, id);
      if (stageFilterContainer == null) {
        break missingId;
      }

      // Reached only after every one of the 24 lookups returned a non-null view.
      return new FragmentPracticeLayoutBinding((FrameLayout) rootView, btnSearchPractice,
          btnStartPractice, btnStartPracticeText, lessonCondition, lessonConditionMeta,
          lessonConditionStatus, lessonInput, lessonInputMeta, lessonInputStatus, lessonPrint,
          lessonPrintIcon, lessonPrintMeta, lessonPrintStatus, practiceCountText, practiceProgressBar,
          practiceProgressText, recommendedDescription, recommendedDuration, recommendedEyebrow,
          recommendedKeyword, recommendedStepNumber, recommendedTitle, stageContainer,
          stageFilterContainer);
    }
    // Runs only after a break. getResourceName turns the numeric id into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled by throwing rather than returning null, so callers of bind or inflate
    // need no null check on the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
