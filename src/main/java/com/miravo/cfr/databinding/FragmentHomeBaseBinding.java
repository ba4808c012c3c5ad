/*
 * Binds the home base layout, giving typed access to two action icons, a title, a TabLayout and a
 * ViewPager2. inflate loads the layout and calls bind, which looks up the five children in
 * declaration order. The holder is built only when all are present; otherwise bind throws
 * NullPointerException with the first missing resource name. The class only holds references and
 * does nothing to connect the tabs with the pager.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.miravo.cfr.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionIconRightNotNUse;

  @NonNull
  public final ImageView homeBaseActionIconLeft;

  @NonNull
  public final TextView homeBaseExploreTitle;

  @NonNull
  public final TabLayout homeTabLayout;

  @NonNull
  public final ViewPager2 homeTabViewpager;

  private FragmentHomeBaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionIconRightNotNUse, @NonNull ImageView homeBaseActionIconLeft,
      @NonNull TextView homeBaseExploreTitle, @NonNull TabLayout homeTabLayout,
      @NonNull ViewPager2 homeTabViewpager) {
    this.rootView = rootView;
    this.actionIconRightNotNUse = actionIconRightNotNUse;
    this.homeBaseActionIconLeft = homeBaseActionIconLeft;
    this.homeBaseExploreTitle = homeBaseExploreTitle;
    this.homeTabLayout = homeTabLayout;
    this.homeTabViewpager = homeTabViewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent shapes layout params while the view is added at most
    // once, by the addView below. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_home_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBaseBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // This is checked first, and id is overwritten only as each check passes. A layout missing
      // both this icon and the title therefore reports this id, not the title's.
      id = R.id.action_icon_right_not_n_use;
      ImageView actionIconRightNotNUse = ViewBindings.findChildViewById(rootView, id);
      if (actionIconRightNotNUse == null) {
        break missingId;
      }

      id = R.id.home_base_action_icon_left;
      ImageView homeBaseActionIconLeft = ViewBindings.findChildViewById(rootView, id);
      if (homeBaseActionIconLeft == null) {
        break missingId;
      }

      id = R.id.home_base_explore_title;
      TextView homeBaseExploreTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeBaseExploreTitle == null) {
        break missingId;
      }

      id = R.id.home_tab_layout;
      // findChildViewById is generic, so its result is assigned straight to TabLayout. A view with
      // this id but another type would surface as ClassCastException here rather than as a
      // missing-view error.
      TabLayout homeTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeTabLayout == null) {
        break missingId;
      }

      id = R.id.home_tab_viewpager;
      ViewPager2 homeTabViewpager = ViewBindings.findChildViewById(rootView, id);
      if (homeTabViewpager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, matching getRoot's return type.
      return new FragmentHomeBaseBinding((ConstraintLayout) rootView, actionIconRightNotNUse,
          homeBaseActionIconLeft, homeBaseExploreTitle, homeTabLayout, homeTabViewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
