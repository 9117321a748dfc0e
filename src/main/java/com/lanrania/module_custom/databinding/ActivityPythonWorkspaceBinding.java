/*
 * Wraps the activity_python_workspace layout, whose root FrameLayout is returned by getRoot and is
 * also exposed as workspaceContainer, so both refer to the same view. An instance comes either
 * from inflate, which builds the view tree and then hands it to bind, or from bind called on a
 * view that already exists.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanrania.module_custom.R;

public final class ActivityPythonWorkspaceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout workspaceContainer;

  private ActivityPythonWorkspaceBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout workspaceContainer) {
    this.rootView = rootView;
    this.workspaceContainer = workspaceContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPythonWorkspaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPythonWorkspaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so parent only supplies layout params and the
    // view is added on the next line; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_python_workspace, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPythonWorkspaceBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the root is the container; a root that is not a
    // FrameLayout throws ClassCastException here.
    FrameLayout workspaceContainer = (FrameLayout) rootView;

    return new ActivityPythonWorkspaceBinding((FrameLayout) rootView, workspaceContainer);
  }
}
