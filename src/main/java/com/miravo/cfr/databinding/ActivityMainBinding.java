package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.miravo.cfr.R;

/**
 * References to the views of activity_main with a CoordinatorLayout root. Every field is non-null
 * once bind returns.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View androidAutoCover;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final LinearLayout mainContentContainer;

  @NonNull
  public final FragmentContainerView navHostContainer;

  @NonNull
  public final FragmentContainerView playerFragment;

  @NonNull
  public final CoordinatorLayout rootContainer;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull View androidAutoCover, @NonNull BottomNavigationView bottomNav,
      @NonNull LinearLayout mainContentContainer, @NonNull FragmentContainerView navHostContainer,
      @NonNull FragmentContainerView playerFragment, @NonNull CoordinatorLayout rootContainer) {
    this.rootView = rootView;
    this.androidAutoCover = androidAutoCover;
    this.bottomNav = bottomNav;
    this.mainContentContainer = mainContentContainer;
    this.navHostContainer = navHostContainer;
    this.playerFragment = playerFragment;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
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
    int id;
    missingId: {
      id = R.id.android_auto_cover;
      View androidAutoCover = ViewBindings.findChildViewById(rootView, id);
      if (androidAutoCover == null) {
        break missingId;
      }

      id = R.id.bottom_nav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.main_content_container;
      LinearLayout mainContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContentContainer == null) {
        break missingId;
      }

      id = R.id.nav_host_container;
      FragmentContainerView navHostContainer = ViewBindings.findChildViewById(rootView, id);
      if (navHostContainer == null) {
        break missingId;
      }

      id = R.id.player_fragment;
      FragmentContainerView playerFragment = ViewBindings.findChildViewById(rootView, id);
      if (playerFragment == null) {
        break missingId;
      }

      CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;

      return new ActivityMainBinding((CoordinatorLayout) rootView, androidAutoCover, bottomNav,
          mainContentContainer, navHostContainer, playerFragment, rootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
