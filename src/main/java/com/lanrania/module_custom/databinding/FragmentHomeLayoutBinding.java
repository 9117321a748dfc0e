/*
 * Holds typed references to the views of fragment_home_layout: a greeting, search and settings
 * buttons, a continue card with project name, update time and code preview texts, three action
 * LinearLayouts, a recent-projects container with a view-all text, and a NestedScrollView. inflate
 * creates the view tree and passes it to bind. bind looks up each of the thirteen children by ID
 * and then calls the private constructor, so every public field is non-null once a binding exists.
 * The FrameLayout root is available only through getRoot.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

public final class FragmentHomeLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionImportCode;

  @NonNull
  public final LinearLayout actionNewProject;

  @NonNull
  public final LinearLayout actionRecovery;

  @NonNull
  public final LinearLayout btnContinue;

  @NonNull
  public final ImageButton btnSearch;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final TextView btnViewAll;

  @NonNull
  public final TextView continueCodePreview;

  @NonNull
  public final TextView continueProjectName;

  @NonNull
  public final TextView continueUpdatedAt;

  @NonNull
  public final TextView greetingText;

  @NonNull
  public final LinearLayout recentProjectsList;

  @NonNull
  public final NestedScrollView scrollContent;

  /**
   * Private, so a binding is built only by bind after all thirteen lookups return a view.
   */
  private FragmentHomeLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout actionImportCode, @NonNull LinearLayout actionNewProject,
      @NonNull LinearLayout actionRecovery, @NonNull LinearLayout btnContinue,
      @NonNull ImageButton btnSearch, @NonNull ImageButton btnSettings,
      @NonNull TextView btnViewAll, @NonNull TextView continueCodePreview,
      @NonNull TextView continueProjectName, @NonNull TextView continueUpdatedAt,
      @NonNull TextView greetingText, @NonNull LinearLayout recentProjectsList,
      @NonNull NestedScrollView scrollContent) {
    this.rootView = rootView;
    this.actionImportCode = actionImportCode;
    this.actionNewProject = actionNewProject;
    this.actionRecovery = actionRecovery;
    this.btnContinue = btnContinue;
    this.btnSearch = btnSearch;
    this.btnSettings = btnSettings;
    this.btnViewAll = btnViewAll;
    this.continueCodePreview = continueCodePreview;
    this.continueProjectName = continueProjectName;
    this.continueUpdatedAt = continueUpdatedAt;
    this.greetingText = greetingText;
    this.recentProjectsList = recentProjectsList;
    this.scrollContent = scrollContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the parent supplies only layout params. Attaching happens
    // explicitly below and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_home_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block. Each step records its ID before searching, so on the first null result the
    // break leaves id pointing at that view. For example, a layout lacking both btnSearch and
    // scrollContent reports btnSearch, since it is checked earlier.
    missingId: {
      id = R.id.actionImportCode;
      LinearLayout actionImportCode = ViewBindings.findChildViewById(rootView, id);
      if (actionImportCode == null) {
        break missingId;
      }

      id = R.id.actionNewProject;
      LinearLayout actionNewProject = ViewBindings.findChildViewById(rootView, id);
      if (actionNewProject == null) {
        break missingId;
      }

      id = R.id.actionRecovery;
      LinearLayout actionRecovery = ViewBindings.findChildViewById(rootView, id);
      if (actionRecovery == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      LinearLayout btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      // The found view is cast to ImageButton through the declared type. A different widget class
      // under this ID throws ClassCastException instead of breaking out.
      ImageButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnViewAll;
      TextView btnViewAll = ViewBindings.findChildViewById(rootView, id);
      if (btnViewAll == null) {
        break missingId;
      }

      id = R.id.continueCodePreview;
      TextView continueCodePreview = ViewBindings.findChildViewById(rootView, id);
      if (continueCodePreview == null) {
        break missingId;
      }

      id = R.id.continueProjectName;
      TextView continueProjectName = ViewBindings.findChildViewById(rootView, id);
      if (continueProjectName == null) {
        break missingId;
      }

      id = R.id.continueUpdatedAt;
      TextView continueUpdatedAt = ViewBindings.findChildViewById(rootView, id);
      if (continueUpdatedAt == null) {
        break missingId;
      }

      id = R.id.greetingText;
      TextView greetingText = ViewBindings.findChildViewById(rootView, id);
      if (greetingText == null) {
        break missingId;
      }

      id = R.id.recentProjectsList;
      LinearLayout recentProjectsList = ViewBindings.findChildViewById(rootView, id);
      if (recentProjectsList == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      // The type here is the androidx.core NestedScrollView, so the layout must declare that class
      // under this ID or the assignment throws ClassCastException.
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after every child lookup has passed, so a wrong root
      // type is reported last.
      return new FragmentHomeLayoutBinding((FrameLayout) rootView, actionImportCode, actionNewProject,
          actionRecovery, btnContinue, btnSearch, btnSettings, btnViewAll, continueCodePreview,
          continueProjectName, continueUpdatedAt, greetingText, recentProjectsList, scrollContent);
    }
    // Reached only through a break. The resource name of the missing id is put into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
