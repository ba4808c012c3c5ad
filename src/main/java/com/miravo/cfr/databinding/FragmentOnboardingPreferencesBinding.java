/*
 * Gives typed, final access to the views of the fragment_onboarding_preferences layout: a
 * guideline, three text views, a card, a RecyclerView and an image. Unlike the other layouts'
 * bindings, it has no public field for its root. inflate creates the tree and passes it to bind,
 * and bind can also wrap a tree built elsewhere. bind checks seven ids in a fixed order, returns a
 * binding only if all seven are found, and otherwise throws naming the first missing id. The
 * RecyclerView is only located here, and nothing in this class sets it up.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentOnboardingPreferencesBinding implements ViewBinding {
  /**
   * Root of the tree, available only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline onboardingGuideline;

  @NonNull
  public final TextView onboardingPreferencesContactUsCancel;

  @NonNull
  public final TextView onboardingPreferencesDescription;

  @NonNull
  public final CardView onboardingPreferencesSelectableLetsgo;

  /**
   * Stored exactly as found, with no adapter or layout manager assigned by this class.
   */
  @NonNull
  public final RecyclerView onboardingPreferencesSelectableRecyclerview;

  @NonNull
  public final TextView onboardingPreferencesTitle;

  @NonNull
  public final ImageView onboardingWallaper;

  private FragmentOnboardingPreferencesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline onboardingGuideline,
      @NonNull TextView onboardingPreferencesContactUsCancel,
      @NonNull TextView onboardingPreferencesDescription,
      @NonNull CardView onboardingPreferencesSelectableLetsgo,
      @NonNull RecyclerView onboardingPreferencesSelectableRecyclerview,
      @NonNull TextView onboardingPreferencesTitle, @NonNull ImageView onboardingWallaper) {
    this.rootView = rootView;
    this.onboardingGuideline = onboardingGuideline;
    this.onboardingPreferencesContactUsCancel = onboardingPreferencesContactUsCancel;
    this.onboardingPreferencesDescription = onboardingPreferencesDescription;
    this.onboardingPreferencesSelectableLetsgo = onboardingPreferencesSelectableLetsgo;
    this.onboardingPreferencesSelectableRecyclerview = onboardingPreferencesSelectableRecyclerview;
    this.onboardingPreferencesTitle = onboardingPreferencesTitle;
    this.onboardingWallaper = onboardingWallaper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, so the caller decides later where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the returned view is the layout's root, which bind needs,
    // rather than parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_preferences, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingPreferencesBinding bind(@NonNull View rootView) {
    // The last assigned id survives the break, so it identifies the lookup that failed.
    int id;
    // Each failed lookup jumps past the return to the throw, so the order of checks decides which
    // missing id is reported.
    missingId: {
      id = R.id.onboarding_guideline;
      Guideline onboardingGuideline = ViewBindings.findChildViewById(rootView, id);
      if (onboardingGuideline == null) {
        break missingId;
      }

      id = R.id.onboarding_preferences_contact_us_cancel;
      TextView onboardingPreferencesContactUsCancel = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPreferencesContactUsCancel == null) {
        break missingId;
      }

      id = R.id.onboarding_preferences_description;
      TextView onboardingPreferencesDescription = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPreferencesDescription == null) {
        break missingId;
      }

      id = R.id.onboarding_preferences_selectable_letsgo;
      CardView onboardingPreferencesSelectableLetsgo = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPreferencesSelectableLetsgo == null) {
        break missingId;
      }

      // The RecyclerView must exist under rootView, or binding stops here even if later views are
      // present.
      id = R.id.onboarding_preferences_selectable_recyclerview;
      RecyclerView onboardingPreferencesSelectableRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPreferencesSelectableRecyclerview == null) {
        break missingId;
      }

      id = R.id.onboarding_preferences_title;
      TextView onboardingPreferencesTitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPreferencesTitle == null) {
        break missingId;
      }

      id = R.id.onboarding_wallaper;
      ImageView onboardingWallaper = ViewBindings.findChildViewById(rootView, id);
      if (onboardingWallaper == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. It is the one check not covered by the labeled
      // block, and it throws ClassCastException instead.
      return new FragmentOnboardingPreferencesBinding((ConstraintLayout) rootView,
          onboardingGuideline, onboardingPreferencesContactUsCancel,
          onboardingPreferencesDescription, onboardingPreferencesSelectableLetsgo,
          onboardingPreferencesSelectableRecyclerview, onboardingPreferencesTitle,
          onboardingWallaper);
    }
    // For example, if both the title and the wallaper are missing, only
    // onboarding_preferences_title is named, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
