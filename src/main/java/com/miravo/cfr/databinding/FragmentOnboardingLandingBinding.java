/*
 * Binds the fragment_onboarding_landing layout, giving callers direct fields for its text views,
 * card, guideline, animation view and image, plus the ConstraintLayout root under two names.
 * inflate builds the tree and forwards it to bind, which can also wrap a tree that was inflated
 * elsewhere. bind resolves eight ids in a fixed order and constructs the binding only when every
 * lookup finds its view. A failed lookup ends the attempt at once with an exception naming that
 * id. All fields are final, so the binding mirrors the views as they were at bind time.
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

public final class FragmentOnboardingLandingBinding implements ViewBinding {
  /**
   * Root returned by getRoot. onboardingRoot points at this same object.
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
  public final TextView onboardingMoreHelpText;

  @NonNull
  public final TextView onboardingNextButtonText;

  @NonNull
  public final ConstraintLayout onboardingRoot;

  @NonNull
  public final TextView onboardingTitle;

  @NonNull
  public final ImageView onboardingWallaper;

  private FragmentOnboardingLandingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView onboardingDescriptionText, @NonNull CardView onboardingGotitButton,
      @NonNull Guideline onboardingGuideline, @NonNull LottieAnimationView onboardingLottieImage,
      @NonNull TextView onboardingMoreHelpText, @NonNull TextView onboardingNextButtonText,
      @NonNull ConstraintLayout onboardingRoot, @NonNull TextView onboardingTitle,
      @NonNull ImageView onboardingWallaper) {
    this.rootView = rootView;
    this.onboardingDescriptionText = onboardingDescriptionText;
    this.onboardingGotitButton = onboardingGotitButton;
    this.onboardingGuideline = onboardingGuideline;
    this.onboardingLottieImage = onboardingLottieImage;
    this.onboardingMoreHelpText = onboardingMoreHelpText;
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
  public static FragmentOnboardingLandingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so nothing is attached and no parent layout params are
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root and not parent. parent, when
    // non-null, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_onboarding_landing, parent, false);
    // A true attachToParent with a null parent fails in addView, so callers must pass both or
    // neither.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingLandingBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so it still names the failing view when control breaks
    // out below.
    int id;
    // The labeled block turns every null lookup into a jump to the throw. Falling off the end of
    // it is impossible, because the block ends in a return.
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

      // The more-help text is the view this layout has beyond the help layout's set, and it is
      // required like the others.
      id = R.id.onboarding_more_help_text;
      TextView onboardingMoreHelpText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingMoreHelpText == null) {
        break missingId;
      }

      id = R.id.onboarding_next_button_text;
      TextView onboardingNextButtonText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNextButtonText == null) {
        break missingId;
      }

      // onboardingRoot is taken from rootView without a lookup. A non-ConstraintLayout root throws
      // ClassCastException here, before title and wallaper are checked.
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

      // This is reached only once all eight lookups have returned non-null views.
      return new FragmentOnboardingLandingBinding((ConstraintLayout) rootView,
          onboardingDescriptionText, onboardingGotitButton, onboardingGuideline,
          onboardingLottieImage, onboardingMoreHelpText, onboardingNextButtonText, onboardingRoot,
          onboardingTitle, onboardingWallaper);
    }
    // For example, if onboarding_more_help_text is missing, the first four lookups pass, the fifth
    // breaks, and the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
