/*
 * Holds typed references to the views of fragment_extensions_layout: a search action, an import
 * button, three filter labels, a package count label, five package LinearLayouts and four divider
 * views. inflate builds the view tree and passes it to bind. bind resolves every view by ID under
 * the root and either returns a complete binding or throws, so code reading the fields needs no
 * null checks. The FrameLayout root has no named field of its own and is reachable only through
 * getRoot.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

public final class FragmentExtensionsLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionSearchExtensions;

  @NonNull
  public final LinearLayout btnImportPackage;

  /**
   * Declared as plain View, so any widget class used for this divider in the layout is accepted
   * without a failing cast.
   */
  @NonNull
  public final View dividerOpenpyxl;

  @NonNull
  public final View dividerPandas;

  @NonNull
  public final View dividerRequests;

  @NonNull
  public final View dividerYaml;

  @NonNull
  public final TextView filterAll;

  @NonNull
  public final TextView filterBuiltIn;

  @NonNull
  public final TextView filterNetwork;

  @NonNull
  public final TextView packageCountText;

  @NonNull
  public final LinearLayout packageJieba;

  @NonNull
  public final LinearLayout packageOpenpyxl;

  @NonNull
  public final LinearLayout packagePandas;

  @NonNull
  public final LinearLayout packageRequests;

  @NonNull
  public final LinearLayout packageYaml;

  /**
   * Private. Reached only from bind, after all fifteen child lookups have succeeded.
   */
  private FragmentExtensionsLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout actionSearchExtensions, @NonNull LinearLayout btnImportPackage,
      @NonNull View dividerOpenpyxl, @NonNull View dividerPandas, @NonNull View dividerRequests,
      @NonNull View dividerYaml, @NonNull TextView filterAll, @NonNull TextView filterBuiltIn,
      @NonNull TextView filterNetwork, @NonNull TextView packageCountText,
      @NonNull LinearLayout packageJieba, @NonNull LinearLayout packageOpenpyxl,
      @NonNull LinearLayout packagePandas, @NonNull LinearLayout packageRequests,
      @NonNull LinearLayout packageYaml) {
    this.rootView = rootView;
    this.actionSearchExtensions = actionSearchExtensions;
    this.btnImportPackage = btnImportPackage;
    this.dividerOpenpyxl = dividerOpenpyxl;
    this.dividerPandas = dividerPandas;
    this.dividerRequests = dividerRequests;
    this.dividerYaml = dividerYaml;
    this.filterAll = filterAll;
    this.filterBuiltIn = filterBuiltIn;
    this.filterNetwork = filterNetwork;
    this.packageCountText = packageCountText;
    this.packageJieba = packageJieba;
    this.packageOpenpyxl = packageOpenpyxl;
    this.packagePandas = packagePandas;
    this.packageRequests = packageRequests;
    this.packageYaml = packageYaml;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExtensionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExtensionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params here because attachToRoot is false. When
    // attachToParent is true the view is added afterwards, and a null parent then throws at
    // addView.
    View root = inflater.inflate(R.layout.fragment_extensions_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExtensionsLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block. id is set before each search, so when a lookup returns null the break leaves
    // id naming that view. Lookups run in the order listed: if packageJieba and packageYaml are
    // both absent, only packageJieba appears in the message because it is checked first.
    missingId: {
      id = R.id.actionSearchExtensions;
      // findChildViewById is generic, so the cast comes from the declared variable type. A view of
      // a different class under this ID throws ClassCastException rather than taking the
      // missing-ID path.
      LinearLayout actionSearchExtensions = ViewBindings.findChildViewById(rootView, id);
      if (actionSearchExtensions == null) {
        break missingId;
      }

      id = R.id.btnImportPackage;
      LinearLayout btnImportPackage = ViewBindings.findChildViewById(rootView, id);
      if (btnImportPackage == null) {
        break missingId;
      }

      id = R.id.dividerOpenpyxl;
      View dividerOpenpyxl = ViewBindings.findChildViewById(rootView, id);
      if (dividerOpenpyxl == null) {
        break missingId;
      }

      id = R.id.dividerPandas;
      View dividerPandas = ViewBindings.findChildViewById(rootView, id);
      if (dividerPandas == null) {
        break missingId;
      }

      id = R.id.dividerRequests;
      View dividerRequests = ViewBindings.findChildViewById(rootView, id);
      if (dividerRequests == null) {
        break missingId;
      }

      id = R.id.dividerYaml;
      View dividerYaml = ViewBindings.findChildViewById(rootView, id);
      if (dividerYaml == null) {
        break missingId;
      }

      id = R.id.filterAll;
      TextView filterAll = ViewBindings.findChildViewById(rootView, id);
      if (filterAll == null) {
        break missingId;
      }

      id = R.id.filterBuiltIn;
      TextView filterBuiltIn = ViewBindings.findChildViewById(rootView, id);
      if (filterBuiltIn == null) {
        break missingId;
      }

      id = R.id.filterNetwork;
      TextView filterNetwork = ViewBindings.findChildViewById(rootView, id);
      if (filterNetwork == null) {
        break missingId;
      }

      id = R.id.packageCountText;
      TextView packageCountText = ViewBindings.findChildViewById(rootView, id);
      if (packageCountText == null) {
        break missingId;
      }

      id = R.id.packageJieba;
      LinearLayout packageJieba = ViewBindings.findChildViewById(rootView, id);
      if (packageJieba == null) {
        break missingId;
      }

      id = R.id.packageOpenpyxl;
      LinearLayout packageOpenpyxl = ViewBindings.findChildViewById(rootView, id);
      if (packageOpenpyxl == null) {
        break missingId;
      }

      id = R.id.packagePandas;
      LinearLayout packagePandas = ViewBindings.findChildViewById(rootView, id);
      if (packagePandas == null) {
        break missingId;
      }

      id = R.id.packageRequests;
      LinearLayout packageRequests = ViewBindings.findChildViewById(rootView, id);
      if (packageRequests == null) {
        break missingId;
      }

      id = R.id.packageYaml;
      LinearLayout packageYaml = ViewBindings.findChildViewById(rootView, id);
      if (packageYaml == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has passed. A root that is not a
      // FrameLayout is therefore detected last, with a ClassCastException.
      return new FragmentExtensionsLayoutBinding((FrameLayout) rootView, actionSearchExtensions,
          btnImportPackage, dividerOpenpyxl, dividerPandas, dividerRequests, dividerYaml, filterAll,
          filterBuiltIn, filterNetwork, packageCountText, packageJieba, packageOpenpyxl,
          packagePandas, packageRequests, packageYaml);
    }
    // Reached only through a break. The numeric id is converted to its resource name so that the
    // exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
