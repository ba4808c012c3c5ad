/*
 * Inflates or binds the fragment_onboarding1 layout and keeps typed references to its two
 * ImageViews and its ConstraintLayout root. inflate hands the inflated root to bind. bind either
 * returns a binding through the private constructor or throws a NullPointerException naming
 * whichever child ID it could not find.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentOnboarding1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView onboardingImage;

  @NonNull
  public final ImageView onboardingNextFab;

  /**
   * Called only by bind once both lookups have returned non-null views.
   */
  private FragmentOnboarding1Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView onboardingImage, @NonNull ImageView onboardingNextFab) {
    this.rootView = rootView;
    this.onboardingImage = onboardingImage;
    this.onboardingNextFab = onboardingNextFab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboarding1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboarding1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches. The parent only supplies layout params, and addView below
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_onboarding1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboarding1Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each of the two lookups, so a break leaves it naming the missing view.
    // onboarding_image is checked before onboarding_next_fab.
    missingId: {
      id = R.id.onboarding_image;
      ImageView onboardingImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImage == null) {
        break missingId;
      }

      id = R.id.onboarding_next_fab;
      ImageView onboardingNextFab = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNextFab == null) {
        break missingId;
      }

      return new FragmentOnboarding1Binding((ConstraintLayout) rootView, onboardingImage,
          onboardingNextFab);
    }
    // Example: if onboarding_image exists but onboarding_next_fab does not, id holds
    // R.id.onboarding_next_fab here, and its resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
