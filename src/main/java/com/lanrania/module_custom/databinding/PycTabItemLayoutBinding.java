/*
 * Binds R.layout.pyc_tab_item_layout, a FrameLayout root with three required children, to typed
 * final fields. inflate inflates the layout, optionally adds it to the given parent, and delegates
 * to bind. bind resolves ivTabIcon, tabContent and tvTabName in that order and either returns a
 * fully populated binding or throws naming the first absent ID.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

public final class PycTabItemLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivTabIcon;

  @NonNull
  public final LinearLayout tabContent;

  @NonNull
  public final TextView tvTabName;

  /**
   * Private, so each instance comes from bind, where all three views were already checked against
   * null.
   */
  private PycTabItemLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivTabIcon,
      @NonNull LinearLayout tabContent, @NonNull TextView tvTabName) {
    this.rootView = rootView;
    this.ivTabIcon = ivTabIcon;
    this.tabContent = tabContent;
    this.tvTabName = tvTabName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PycTabItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PycTabItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; adding to it happens below and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.pyc_tab_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PycTabItemLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id records the current lookup. After a break it names the absent view, and later lookups are
    // skipped, so only one ID is ever reported per call.
    missingId: {
      id = R.id.ivTabIcon;
      ImageView ivTabIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTabIcon == null) {
        break missingId;
      }

      id = R.id.tabContent;
      LinearLayout tabContent = ViewBindings.findChildViewById(rootView, id);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.tvTabName;
      TextView tvTabName = ViewBindings.findChildViewById(rootView, id);
      if (tvTabName == null) {
        break missingId;
      }

      // The FrameLayout cast fails with ClassCastException if bind receives a root of another
      // type.
      return new PycTabItemLayoutBinding((FrameLayout) rootView, ivTabIcon, tabContent, tvTabName);
    }
    // Turns the failing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
