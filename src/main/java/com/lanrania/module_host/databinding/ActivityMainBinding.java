/*
 * Wraps the activity_main layout: the page ViewPager, the ad slot, the divider line and the
 * MagicIndicator tab bar.
 */
package com.lanrania.module_host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.lanrania.module_host.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adFrameLayout;

  @NonNull
  public final View line;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final ViewPager viewPager;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adFrameLayout,
      @NonNull View line, @NonNull MagicIndicator magicIndicator, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.adFrameLayout = adFrameLayout;
    this.line = line;
    this.magicIndicator = magicIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    FrameLayout adFrameLayout = rootView.findViewById(R.id.adFrameLayout);
    View line = rootView.findViewById(R.id.line);
    MagicIndicator magicIndicator = rootView.findViewById(R.id.magicIndicator);
    ViewPager viewPager = rootView.findViewById(R.id.viewPager);
    if (adFrameLayout == null || line == null || magicIndicator == null || viewPager == null) {
      throw new NullPointerException("Missing required view in activity_main");
    }
    return new ActivityMainBinding((LinearLayout) rootView, adFrameLayout, line, magicIndicator,
        viewPager);
  }
}
