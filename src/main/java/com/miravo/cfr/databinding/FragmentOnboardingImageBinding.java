/*
 * Exposes the fragment_onboarding_image layout's two text views, guideline, image and floating
 * action button as public final fields, next to its ConstraintLayout root. inflate creates the
 * tree and hands it to bind, and bind can also be used on its own with an existing tree. bind
 * looks up each id in a fixed order and builds the binding only when all five are present.
 * Otherwise it throws with the resource name of the first missing id.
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

import com.miravo.cfr.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentOnboardingImageBinding implements ViewBinding {
  /**
   * Root of the tree. It is reachable only through getRoot, since no public field refers to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView onboardingAmfmHeader;

  @NonNull
  public final TextView onboardingAmfmMessage;

  @NonNull
  public final Guideline onboardingGuideline;

  @NonNull
  public final ImageView onboardingImage;

  @NonNull
  public final FloatingActionButton onboardingNextFab;

  private FragmentOnboardingImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView onboardingAmfmHeader, @NonNull TextView onboardingAmfmMessage,
      @NonNull Guideline onboardingGuideline, @NonNull ImageView onboardingImage,
      @NonNull FloatingActionButton onboardingNextFab) {
    this.rootView = rootView;
    this.onboardingAmfmHeader = onboardingAmfmHeader;
    this.onboardingAmfmMessage = onboardingAmfmMessage;
    this.onboardingGuideline = onboardingGuideline;
    this.onboardingImage = onboardingImage;
    this.onboardingNextFab = onboardingNextFab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching, so the root carries no container-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes the inflater return the layout root itself rather than
    // parent, so bind receives the tree it checks.
    View root = inflater.inflate(R.layout.fragment_onboarding_image, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingImageBinding bind(@NonNull View rootView) {
    // After any break, id is the id whose lookup came back null.
    int id;
    missingId: {
      id = R.id.onboarding_amfm_header;
      TextView onboardingAmfmHeader = ViewBindings.findChildViewById(rootView, id);
      if (onboardingAmfmHeader == null) {
        break missingId;
      }

      id = R.id.onboarding_amfm_message;
      TextView onboardingAmfmMessage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingAmfmMessage == null) {
        break missingId;
      }

      id = R.id.onboarding_guideline;
      Guideline onboardingGuideline = ViewBindings.findChildViewById(rootView, id);
      if (onboardingGuideline == null) {
        break missingId;
      }

      id = R.id.onboarding_image;
      ImageView onboardingImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImage == null) {
        break missingId;
      }

      id = R.id.onboarding_next_fab;
      FloatingActionButton onboardingNextFab = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNextFab == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Any other root type throws
      // ClassCastException here, even though all five lookups passed.
      return new FragmentOnboardingImageBinding((ConstraintLayout) rootView, onboardingAmfmHeader,
          onboardingAmfmMessage, onboardingGuideline, onboardingImage, onboardingNextFab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a tree lacking only onboarding_next_fab passes the first four lookups, and the
    // message names that id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
