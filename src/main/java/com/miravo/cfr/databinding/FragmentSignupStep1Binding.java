/*
 * Holds typed references to the thirteen child views of the fragment_signup_step1 layout, whose
 * root is a ScrollView. These include the email and password inputs, their labels, error and hint
 * texts, and a password toggle image. Callers get an instance from an inflate overload, which
 * inflates the layout and hands the root to bind, or they call bind directly on a root they
 * inflated themselves. bind resolves every child in a fixed order and constructs the object only
 * when all thirteen exist, so code using the fields needs no null checks.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSignupStep1Binding implements ViewBinding {
  /**
   * Not public; getRoot returns it typed as ScrollView rather than plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnCreateAccount;

  @NonNull
  public final AppCompatEditText etEmail;

  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final FrameLayout flPasswordContainer;

  @NonNull
  public final ImageView ivPasswordToggle;

  @NonNull
  public final TextView tvAccountSignin;

  @NonNull
  public final TextView tvEmailError;

  @NonNull
  public final TextView tvEmailLabel;

  @NonNull
  public final TextView tvPasswordError;

  @NonNull
  public final TextView tvPasswordHint;

  @NonNull
  public final TextView tvPasswordLabel;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValidations;

  private FragmentSignupStep1Binding(@NonNull ScrollView rootView,
      @NonNull TextView btnCreateAccount, @NonNull AppCompatEditText etEmail,
      @NonNull AppCompatEditText etPassword, @NonNull FrameLayout flPasswordContainer,
      @NonNull ImageView ivPasswordToggle, @NonNull TextView tvAccountSignin,
      @NonNull TextView tvEmailError, @NonNull TextView tvEmailLabel,
      @NonNull TextView tvPasswordError, @NonNull TextView tvPasswordHint,
      @NonNull TextView tvPasswordLabel, @NonNull TextView tvTitle, @NonNull TextView tvValidations) {
    this.rootView = rootView;
    this.btnCreateAccount = btnCreateAccount;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.flPasswordContainer = flPasswordContainer;
    this.ivPasswordToggle = ivPasswordToggle;
    this.tvAccountSignin = tvAccountSignin;
    this.tvEmailError = tvEmailError;
    this.tvEmailLabel = tvEmailLabel;
    this.tvPasswordError = tvPasswordError;
    this.tvPasswordHint = tvPasswordHint;
    this.tvPasswordLabel = tvPasswordLabel;
    this.tvTitle = tvTitle;
    this.tvValidations = tvValidations;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root gets no parent layout parameters and is
   * attached nowhere.
   */
  @NonNull
  public static FragmentSignupStep1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupStep1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded. The inflater only borrows parent for layout parameters, and
    // the optional addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_signup_step1, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; otherwise addView throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root that carries these ids below it, such as one already inflated elsewhere, so
   * calling inflate first is not required.
   */
  @NonNull
  public static FragmentSignupStep1Binding bind(@NonNull View rootView) {
    // Every view is required; the first one missing is reported by its resource name.
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id equal to
    // the first view not found. Example: with tv_email_label missing, the seven lookups before it
    // succeed, the break happens with id set to R.id.tv_email_label, and later views such as
    // tv_title are never searched.
    missingId: {
      id = R.id.btn_create_account;
      TextView btnCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateAccount == null) {
        break missingId;
      }

      id = R.id.et_email;
      AppCompatEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_password;
      AppCompatEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.fl_password_container;
      FrameLayout flPasswordContainer = ViewBindings.findChildViewById(rootView, id);
      if (flPasswordContainer == null) {
        break missingId;
      }

      id = R.id.iv_password_toggle;
      ImageView ivPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordToggle == null) {
        break missingId;
      }

      id = R.id.tv_account_signin;
      TextView tvAccountSignin = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountSignin == null) {
        break missingId;
      }

      id = R.id.tv_email_error;
      TextView tvEmailError = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailError == null) {
        break missingId;
      }

      id = R.id.tv_email_label;
      TextView tvEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailLabel == null) {
        break missingId;
      }

      id = R.id.tv_password_error;
      TextView tvPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordError == null) {
        break missingId;
      }

      id = R.id.tv_password_hint;
      TextView tvPasswordHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordHint == null) {
        break missingId;
      }

      id = R.id.tv_password_label;
      TextView tvPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLabel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This id is spelled tvValidations, not in the snake case of the others; the layout must use
      // exactly this name.
      id = R.id.tvValidations;
      TextView tvValidations = ViewBindings.findChildViewById(rootView, id);
      if (tvValidations == null) {
        break missingId;
      }

      // The root must itself be a ScrollView; another root type passes all the lookups and then
      // fails here with ClassCastException.
      return new FragmentSignupStep1Binding((ScrollView) rootView, btnCreateAccount, etEmail,
          etPassword, flPasswordContainer, ivPasswordToggle, tvAccountSignin, tvEmailError,
          tvEmailLabel, tvPasswordError, tvPasswordHint, tvPasswordLabel, tvTitle, tvValidations);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the exception carries that name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
