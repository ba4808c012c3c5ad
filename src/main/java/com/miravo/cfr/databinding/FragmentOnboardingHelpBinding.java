/*
 * Holds the views of the fragment_onboarding_help layout in public final fields, so callers can
 * reach them without repeated id lookups. inflate builds the view tree from the layout and passes
 * it to bind; bind can also be called on a tree that already exists. bind checks each required id
 * in a fixed order and builds the binding only when all of them are found. Otherwise it throws,
 * naming the first id that was missing. The fields are final, so they never change after
 * construction, and onboardingRoot is the same object that getRoot returns.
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

public final class FragmentOnboardingHelpBinding implements ViewBinding {
  /**
   * Root of the inflated or bound tree. getRoot returns it, and onboardingRoot holds the same
   * reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView onboardingDescriptionText;

  @NonNull
  public final CardView onboardingGotitButton;

  @NonNull
  public final Guideline onboardingGuideline;

  @NonNull
  public final LottieAnimationView onboardingLottieImage;

  @NonNull
  public final TextView onboardingNextButtonText;

  @NonNull
  public final ConstraintLayout onboardingRoot;

  @NonNull
  public final TextView onboardingTitle;

  @NonNull
  public final ImageView onboardingWallaper;

  private FragmentOnboardingHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView onboardingDescriptionText, @NonNull CardView onboardingGotitButton,
      @NonNull Guideline onboardingGuideline, @NonNull LottieAnimationView onboardingLottieImage,
      @NonNull TextView onboardingNextButtonText, @NonNull ConstraintLayout onboardingRoot,
      @NonNull TextView onboardingTitle, @NonNull ImageView onboardingWallaper) {
    this.rootView = rootView;
    this.onboardingDescriptionText = onboardingDescriptionText;
    this.onboardingGotitButton = onboardingGotitButton;
    this.onboardingGuideline = onboardingGuideline;
    this.onboardingLottieImage = onboardingLottieImage;
    this.onboardingNextButtonText = onboardingNextButtonText;
    this.onboardingRoot = onboardingRoot;
    this.onboardingTitle = onboardingTitle;
    this.onboardingWallaper = onboardingWallaper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not added
    // to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root and not parent, which
    // is what bind expects. parent is still used to derive layout params when it is non-null.
    View root = inflater.inflate(R.layout.fragment_onboarding_help, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingHelpBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so after a break it names the view whose lookup returned
    // null.
    int id;
    // Every lookup leaves this block on null, so the return below is reached only after all seven
    // lookups succeed.
    missingId: {
      id = R.id.onboarding_description_text;
      TextView onboardingDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescriptionText == null) {
        break missingId;
      }

      id = R.id.onboarding_gotit_button;
      CardView onboardingGotitButton = ViewBindings.findChildViewById(rootView, id);
      if (onboardingGotitButton == null) {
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

      id = R.id.onboarding_next_button_text;
      TextView onboardingNextButtonText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNextButtonText == null) {
        break missingId;
      }

      // The root serves as onboardingRoot without a lookup. A rootView that is not a
      // ConstraintLayout fails here with ClassCastException, before the title and wallaper checks
      // run.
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

      return new FragmentOnboardingHelpBinding((ConstraintLayout) rootView,
          onboardingDescriptionText, onboardingGotitButton, onboardingGuideline,
          onboardingLottieImage, onboardingNextButtonText, onboardingRoot, onboardingTitle,
          onboardingWallaper);
    }
    // For example, if only onboarding_title is absent, the first five lookups pass and the message
    // ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
