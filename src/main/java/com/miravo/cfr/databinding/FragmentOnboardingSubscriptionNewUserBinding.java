/*
 * Holds typed references to the views of the fragment_onboarding_subscription_new_user layout,
 * whose root is a ConstraintLayout. Either inflate overload builds the view tree and passes its
 * root to bind. bind looks up each child by id in a fixed order, then either returns a binding
 * with all eight public view fields filled or throws, naming the first id it could not find. The
 * fields are final, so a binding stays tied to the one tree it was bound to, and callers reach
 * that tree through getRoot.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.miravo.cfr.R;

public final class FragmentOnboardingSubscriptionNewUserBinding implements ViewBinding {
  /**
   * Root of the bound tree; it is kept private and exposed only through getRoot, as ViewBinding
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView findYourStationsButtonText;

  @NonNull
  public final TextView onboardingDescriptionText;

  @NonNull
  public final CardView onboardingFindYourStationsButton;

  @NonNull
  public final Guideline onboardingGuideline;

  @NonNull
  public final LottieAnimationView onboardingLottieImage;

  /**
   * Same object as rootView: bind fills it by casting the root itself rather than by an id lookup,
   * so it can never fail the missing-view check.
   */
  @NonNull
  public final ConstraintLayout onboardingRoot;

  @NonNull
  public final TextView onboardingTitle;

  @NonNull
  public final ImageView onboardingWallaper;

  /**
   * Private, so instances come only from bind, and only after every required view has been found.
   */
  private FragmentOnboardingSubscriptionNewUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView findYourStationsButtonText, @NonNull TextView onboardingDescriptionText,
      @NonNull CardView onboardingFindYourStationsButton, @NonNull Guideline onboardingGuideline,
      @NonNull LottieAnimationView onboardingLottieImage, @NonNull ConstraintLayout onboardingRoot,
      @NonNull TextView onboardingTitle, @NonNull ImageView onboardingWallaper) {
    this.rootView = rootView;
    this.findYourStationsButtonText = findYourStationsButtonText;
    this.onboardingDescriptionText = onboardingDescriptionText;
    this.onboardingFindYourStationsButton = onboardingFindYourStationsButton;
    this.onboardingGuideline = onboardingGuideline;
    this.onboardingLottieImage = onboardingLottieImage;
    this.onboardingRoot = onboardingRoot;
    this.onboardingTitle = onboardingTitle;
    this.onboardingWallaper = onboardingWallaper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentOnboardingSubscriptionNewUserBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingSubscriptionNewUserBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to parent while still
    // returning the layout's own root; with true it would return parent instead, and bind would
    // then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_onboarding_subscription_new_user, parent, false);
    // When attachToParent is true, parent must be non-null, since it receives addView directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingSubscriptionNewUserBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so its resource name can be reported.
    int id;
    // Each step stores id before its lookup, so a break leaves id naming the first missing view in
    // lookup order; for example, if only onboarding_title is absent, the five earlier lookups
    // succeed and id holds R.id.onboarding_title.
    missingId: {
      id = R.id.find_your_stations_button_text;
      // findChildViewById is generic, so a view that has this id but is not a TextView fails with
      // ClassCastException at this assignment instead of reaching the null check.
      TextView findYourStationsButtonText = ViewBindings.findChildViewById(rootView, id);
      if (findYourStationsButtonText == null) {
        break missingId;
      }

      id = R.id.onboarding_description_text;
      TextView onboardingDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescriptionText == null) {
        break missingId;
      }

      id = R.id.onboarding_find_your_stations_button;
      CardView onboardingFindYourStationsButton = ViewBindings.findChildViewById(rootView, id);
      if (onboardingFindYourStationsButton == null) {
        break missingId;
      }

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

      // The root is cast directly, which throws ClassCastException if the layout root is not a
      // ConstraintLayout; id still holds R.id.onboarding_lottie_image here, but it is read only
      // after a break.
      ConstraintLayout onboardingRoot = (ConstraintLayout) rootView;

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

      // Reached only when every lookup succeeded, so each argument is non-null, as the field
      // annotations promise.
      return new FragmentOnboardingSubscriptionNewUserBinding((ConstraintLayout) rootView,
          findYourStationsButtonText, onboardingDescriptionText, onboardingFindYourStationsButton,
          onboardingGuideline, onboardingLottieImage, onboardingRoot, onboardingTitle,
          onboardingWallaper);
    }
    // getResourceName gives the full package:type/entry form, so the message ends in, for example,
    // id/onboarding_title rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
