/*
 * Collects the views of the fragment_onboarding_subscription_existing_trial_user layout into final
 * fields: text views, a card with its own label, a guideline, an animation view, an image and the
 * ConstraintLayout root. inflate builds the tree and passes it to bind, and bind can also be
 * applied to a tree that already exists. bind looks up seven ids in a set order and builds the
 * binding only when all are present. Otherwise it throws with the name of the first id that
 * failed. getRoot and onboardingRoot return the same object.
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

public final class FragmentOnboardingSubscriptionExistingTrialUserBinding implements ViewBinding {
  /**
   * Root returned by getRoot. The constructor receives it twice, once for this field and once for
   * onboardingRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView onboardingDescriptionText;

  @NonNull
  public final CardView onboardingGotitButton;

  @NonNull
  public final TextView onboardingGotitButtonText;

  @NonNull
  public final Guideline onboardingGuideline;

  @NonNull
  public final LottieAnimationView onboardingLottieImage;

  @NonNull
  public final ConstraintLayout onboardingRoot;

  @NonNull
  public final TextView onboardingTitle;

  @NonNull
  public final ImageView onboardingWallaper;

  private FragmentOnboardingSubscriptionExistingTrialUserBinding(
      @NonNull ConstraintLayout rootView, @NonNull TextView onboardingDescriptionText,
      @NonNull CardView onboardingGotitButton, @NonNull TextView onboardingGotitButtonText,
      @NonNull Guideline onboardingGuideline, @NonNull LottieAnimationView onboardingLottieImage,
      @NonNull ConstraintLayout onboardingRoot, @NonNull TextView onboardingTitle,
      @NonNull ImageView onboardingWallaper) {
    this.rootView = rootView;
    this.onboardingDescriptionText = onboardingDescriptionText;
    this.onboardingGotitButton = onboardingGotitButton;
    this.onboardingGotitButtonText = onboardingGotitButtonText;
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

  @NonNull
  public static FragmentOnboardingSubscriptionExistingTrialUserBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingSubscriptionExistingTrialUserBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the layout root comes back instead of parent. Any attaching is
    // done by the branch below.
    View root = inflater.inflate(R.layout.fragment_onboarding_subscription_existing_trial_user, parent, false);
    // When attachToParent is true, parent cannot be null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingSubscriptionExistingTrialUserBinding bind(@NonNull View rootView) {
    // id always names the lookup in progress, so it is correct for the message if that lookup
    // breaks out.
    int id;
    // Any null lookup exits this block and skips construction. Only a tree with all seven views
    // reaches the return.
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

      // The card's label is looked up separately from the card, so both must carry their own ids
      // in the layout.
      id = R.id.onboarding_gotit_button_text;
      TextView onboardingGotitButtonText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingGotitButtonText == null) {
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

      // Reuses rootView as onboardingRoot without a lookup. A root of another type throws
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

      // Reached only after every lookup has returned a non-null view.
      return new FragmentOnboardingSubscriptionExistingTrialUserBinding((ConstraintLayout) rootView,
          onboardingDescriptionText, onboardingGotitButton, onboardingGotitButtonText,
          onboardingGuideline, onboardingLottieImage, onboardingRoot, onboardingTitle,
          onboardingWallaper);
    }
    // For example, if onboarding_gotit_button_text is missing, the description and card lookups
    // pass, the third breaks, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
