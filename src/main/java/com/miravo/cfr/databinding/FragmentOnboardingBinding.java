/*
 * Inflates or binds the fragment_onboarding layout and keeps typed references to a Guideline, a
 * Lottie animation view, two TextViews, an ImageView and the root, which is also exposed as
 * onboardingRoot. inflate leads to bind. bind performs the ID lookups in order with the root cast
 * placed among them, then builds the binding through the private constructor or throws a
 * NullPointerException naming the first absent ID.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.miravo.cfr.R;

public final class FragmentOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline onboardingGuideline;

  @NonNull
  public final LottieAnimationView onboardingLottieImage;

  /**
   * This is the layout's root itself. bind assigns it by casting rootView, so it and getRoot() are
   * the same object.
   */
  @NonNull
  public final ConstraintLayout onboardingRoot;

  @NonNull
  public final TextView onboardingText;

  @NonNull
  public final TextView onboardingTitle;

  @NonNull
  public final ImageView onboardingWallaper;

  /**
   * Called only by bind, which passes the root twice: once as rootView and once as onboardingRoot.
   */
  private FragmentOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline onboardingGuideline, @NonNull LottieAnimationView onboardingLottieImage,
      @NonNull ConstraintLayout onboardingRoot, @NonNull TextView onboardingText,
      @NonNull TextView onboardingTitle, @NonNull ImageView onboardingWallaper) {
    this.rootView = rootView;
    this.onboardingGuideline = onboardingGuideline;
    this.onboardingLottieImage = onboardingLottieImage;
    this.onboardingRoot = onboardingRoot;
    this.onboardingText = onboardingText;
    this.onboardingTitle = onboardingTitle;
    this.onboardingWallaper = onboardingWallaper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind gets the layout's root. addView below throws
    // NullPointerException if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each lookup, id is set to the ID being searched for. If a lookup returns null, the
    // break leaves id still holding the ID of the view that was not found.
    missingId: {
      id = R.id.onboarding_guideline;
      Guideline onboardingGuideline = ViewBindings.findChildViewById(rootView, id);
      if (onboardingGuideline == null) {
        break missingId;
      }

      id = R.id.onboarding_lottie_image;
      LottieAnimationView onboardingLottieImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingLottieImage == null) {
        break missingId;
      }

      // The root is not looked up, because findChildViewById searches only children, and id is not
      // changed at this step. This cast runs only after the guideline and the Lottie view were
      // found. If either is absent, the NullPointerException comes first. Otherwise a
      // non-ConstraintLayout root fails here with ClassCastException before the text lookups.
      ConstraintLayout onboardingRoot = (ConstraintLayout) rootView;

      id = R.id.onboarding_text;
      TextView onboardingText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingText == null) {
        break missingId;
      }

      id = R.id.onboarding_title;
      TextView onboardingTitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTitle == null) {
        break missingId;
      }

      id = R.id.onboarding_wallaper;
      ImageView onboardingWallaper = ViewBindings.findChildViewById(rootView, id);
      if (onboardingWallaper == null) {
        break missingId;
      }

      return new FragmentOnboardingBinding((ConstraintLayout) rootView, onboardingGuideline,
          onboardingLottieImage, onboardingRoot, onboardingText, onboardingTitle,
          onboardingWallaper);
    }
    // Example: if onboarding_title is the only absent view, the earlier lookups and the cast
    // succeed, and the message names onboarding_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
