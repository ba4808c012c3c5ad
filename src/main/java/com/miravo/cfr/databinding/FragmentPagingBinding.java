/*
 * Holds typed references to the views of the fragment_paging layout: a ViewPager, a LinearLayout
 * of indicators, a skip TextView and a CardView button with its label. The inflate overloads build
 * the tree and then defer to bind, which is the only path to the private constructor. bind checks
 * the five ids in order and throws with the first missing id's resource name, so a returned
 * binding never has a null view field.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.miravo.cfr.R;

/**
 * The fields are final and set once, so this binding is only valid for the tree passed to bind.
 */
public final class FragmentPagingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView onboardingNextButton;

  @NonNull
  public final TextView onboardingNextButtonText;

  @NonNull
  public final LinearLayout pagerIndicators;

  @NonNull
  public final TextView pagerSkipButton;

  @NonNull
  public final ViewPager pagerViewpager;

  private FragmentPagingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView onboardingNextButton, @NonNull TextView onboardingNextButtonText,
      @NonNull LinearLayout pagerIndicators, @NonNull TextView pagerSkipButton,
      @NonNull ViewPager pagerViewpager) {
    this.rootView = rootView;
    this.onboardingNextButton = onboardingNextButton;
    this.onboardingNextButtonText = onboardingNextButtonText;
    this.pagerIndicators = pagerIndicators;
    this.pagerSkipButton = pagerSkipButton;
    this.pagerViewpager = pagerViewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPagingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPagingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as this layout's root, which bind
    // requires, while parent still shapes its layout params.
    View root = inflater.inflate(R.layout.fragment_paging, parent, false);
    // A null parent with attachToParent set to true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPagingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so its resource name can be reported.
    int id;
    // Lookups run in field order: if both pager_indicators and pager_viewpager are missing, the
    // break happens at pager_indicators, so only that id is reported.
    missingId: {
      id = R.id.onboarding_next_button;
      // A view that has this id but is not a CardView throws ClassCastException here rather than
      // being treated as missing.
      CardView onboardingNextButton = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNextButton == null) {
        break missingId;
      }

      id = R.id.onboarding_next_button_text;
      TextView onboardingNextButtonText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNextButtonText == null) {
        break missingId;
      }

      id = R.id.pager_indicators;
      LinearLayout pagerIndicators = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicators == null) {
        break missingId;
      }

      id = R.id.pager_skip_button;
      TextView pagerSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (pagerSkipButton == null) {
        break missingId;
      }

      id = R.id.pager_viewpager;
      ViewPager pagerViewpager = ViewBindings.findChildViewById(rootView, id);
      if (pagerViewpager == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException even after all five lookups succeed.
      return new FragmentPagingBinding((ConstraintLayout) rootView, onboardingNextButton,
          onboardingNextButtonText, pagerIndicators, pagerSkipButton, pagerViewpager);
    }
    // Builds the message from the name of the id that caused the break, so the error points at the
    // exact view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
