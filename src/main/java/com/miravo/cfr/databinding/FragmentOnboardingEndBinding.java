/*
 * Inflates or binds the fragment_onboarding_end layout and keeps typed references to four
 * TextViews, an ExtendedFloatingActionButton, two ImageViews, a Guideline and the ConstraintLayout
 * root. Both inflate overloads end in bind. bind looks up the eight children by ID in a fixed
 * order and creates the binding through the private constructor only when all eight are found.
 * Otherwise it throws a NullPointerException naming the first absent ID.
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
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FragmentOnboardingEndBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the incoming view to ConstraintLayout, which throws
   * ClassCastException for any other root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView onboardingEndBody;

  @NonNull
  public final TextView onboardingEndHeader;

  @NonNull
  public final TextView onboardingEndMessage;

  /**
   * The lookup for this field is typed by the variable it is assigned to. A view of an unrelated
   * class under this ID throws ClassCastException at that assignment instead of taking the
   * missing-view path.
   */
  @NonNull
  public final ExtendedFloatingActionButton onboardingEndNextFab;

  @NonNull
  public final TextView onboardingEndWelcome;

  @NonNull
  public final ImageView onboardingFaidrLogo;

  @NonNull
  public final Guideline onboardingGuideline;

  @NonNull
  public final ImageView onboardingImage;

  /**
   * Reached only from bind after all eight lookups returned non-null views, so no field needs a
   * check later.
   */
  private FragmentOnboardingEndBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView onboardingEndBody, @NonNull TextView onboardingEndHeader,
      @NonNull TextView onboardingEndMessage, @NonNull ExtendedFloatingActionButton onboardingEndNextFab,
      @NonNull TextView onboardingEndWelcome, @NonNull ImageView onboardingFaidrLogo,
      @NonNull Guideline onboardingGuideline, @NonNull ImageView onboardingImage) {
    this.rootView = rootView;
    this.onboardingEndBody = onboardingEndBody;
    this.onboardingEndHeader = onboardingEndHeader;
    this.onboardingEndMessage = onboardingEndMessage;
    this.onboardingEndNextFab = onboardingEndNextFab;
    this.onboardingEndWelcome = onboardingEndWelcome;
    this.onboardingFaidrLogo = onboardingFaidrLogo;
    this.onboardingGuideline = onboardingGuideline;
    this.onboardingImage = onboardingImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingEndBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's XML layout params without a container to be built for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached here. An optional parent only supplies layout params, and the
    // addView below attaches by hand, throwing NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.fragment_onboarding_end, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingEndBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each of the eight lookups. A null result breaks out with id still
    // naming that view, and the lookups run from onboarding_end_body down to onboarding_image.
    missingId: {
      id = R.id.onboarding_end_body;
      TextView onboardingEndBody = ViewBindings.findChildViewById(rootView, id);
      if (onboardingEndBody == null) {
        break missingId;
      }

      id = R.id.onboarding_end_header;
      TextView onboardingEndHeader = ViewBindings.findChildViewById(rootView, id);
      if (onboardingEndHeader == null) {
        break missingId;
      }

      id = R.id.onboarding_end_message;
      TextView onboardingEndMessage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingEndMessage == null) {
        break missingId;
      }

      id = R.id.onboarding_end_next_fab;
      ExtendedFloatingActionButton onboardingEndNextFab = ViewBindings.findChildViewById(rootView, id);
      if (onboardingEndNextFab == null) {
        break missingId;
      }

      id = R.id.onboarding_end_welcome;
      TextView onboardingEndWelcome = ViewBindings.findChildViewById(rootView, id);
      if (onboardingEndWelcome == null) {
        break missingId;
      }

      id = R.id.onboarding_faidr_logo;
      ImageView onboardingFaidrLogo = ViewBindings.findChildViewById(rootView, id);
      if (onboardingFaidrLogo == null) {
        break missingId;
      }

      // onboarding_guideline and onboarding_image also appear in other layouts, but the search is
      // limited to this rootView's children, so the shared names do not conflict.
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

      return new FragmentOnboardingEndBinding((ConstraintLayout) rootView, onboardingEndBody,
          onboardingEndHeader, onboardingEndMessage, onboardingEndNextFab, onboardingEndWelcome,
          onboardingFaidrLogo, onboardingGuideline, onboardingImage);
    }
    // Example: if onboarding_faidr_logo is absent, the five earlier lookups succeed, id stays at
    // R.id.onboarding_faidr_logo, and the later guideline and image are never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
