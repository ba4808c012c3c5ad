/*
 * Gives typed access to the nine child views of the fragment_sign_up_location layout, whose root
 * is a ConstraintLayout. A caller either inflates the layout through one of the two inflate
 * overloads or passes a root it already has to bind. Both paths end in bind, which resolves every
 * child and only then builds the object. Because the constructor is private and bind throws on the
 * first missing view, a returned instance holds a complete set of non-null references.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSignUpLocationBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnAllow;

  @NonNull
  public final TextView btnContinue;

  @NonNull
  public final TextView btnManual;

  @NonNull
  public final AppCompatEditText etZip;

  @NonNull
  public final LinearLayout linearAutoLocationContainer;

  @NonNull
  public final LinearLayout linearManualLocationContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvZipError;

  /**
   * Private, so bind is the only way to build an instance; by the time it runs, every argument has
   * passed its null check.
   */
  private FragmentSignUpLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnAllow, @NonNull TextView btnContinue, @NonNull TextView btnManual,
      @NonNull AppCompatEditText etZip, @NonNull LinearLayout linearAutoLocationContainer,
      @NonNull LinearLayout linearManualLocationContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView tvTitle, @NonNull TextView tvZipError) {
    this.rootView = rootView;
    this.btnAllow = btnAllow;
    this.btnContinue = btnContinue;
    this.btnManual = btnManual;
    this.etZip = etZip;
    this.linearAutoLocationContainer = linearAutoLocationContainer;
    this.linearManualLocationContainer = linearManualLocationContainer;
    this.progressBar = progressBar;
    this.tvTitle = tvTitle;
    this.tvZipError = tvZipError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignUpLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent forced to false so that parent only supplies layout parameters,
   * then attaches by hand. Passing true with a null parent fails at addView with a
   * NullPointerException.
   */
  @NonNull
  public static FragmentSignUpLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sign_up_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in a fixed order inside a labeled block. A miss breaks out while id still
   * holds the failed lookup, so the code after the block can name it. Example: if et_zip is
   * absent, the first three lookups succeed, id is R.id.et_zip at the break, and the message names
   * that resource.
   */
  @NonNull
  public static FragmentSignUpLocationBinding bind(@NonNull View rootView) {
    // Every view is required; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_allow;
      TextView btnAllow = ViewBindings.findChildViewById(rootView, id);
      if (btnAllow == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_manual;
      TextView btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.et_zip;
      AppCompatEditText etZip = ViewBindings.findChildViewById(rootView, id);
      if (etZip == null) {
        break missingId;
      }

      id = R.id.linear_auto_location_container;
      LinearLayout linearAutoLocationContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearAutoLocationContainer == null) {
        break missingId;
      }

      id = R.id.linear_manual_location_container;
      LinearLayout linearManualLocationContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearManualLocationContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This id is tvZipError in camel case, unlike the snake-case ids around it; the layout must
      // use exactly this name.
      id = R.id.tvZipError;
      TextView tvZipError = ViewBindings.findChildViewById(rootView, id);
      if (tvZipError == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the supplied root is not a ConstraintLayout, even
      // if every child was found.
      return new FragmentSignUpLocationBinding((ConstraintLayout) rootView, btnAllow, btnContinue,
          btnManual, etZip, linearAutoLocationContainer, linearManualLocationContainer,
          progressBar, tvTitle, tvZipError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
