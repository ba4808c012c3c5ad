/*
 * Binds the five child views of the fragment_signup_step1_backup layout, whose root is a
 * ScrollView, to typed public fields. Inflation through either inflate overload and direct binding
 * of an existing root both go through bind. bind checks each required child before the private
 * constructor runs, so a returned object never carries a null view.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSignupStep1BackupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnCreateAccount;

  @NonNull
  public final AppCompatEditText etEmail;

  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final ImageView ivPasswordToggle;

  @NonNull
  public final TextView tvValidations;

  private FragmentSignupStep1BackupBinding(@NonNull ScrollView rootView,
      @NonNull TextView btnCreateAccount, @NonNull AppCompatEditText etEmail,
      @NonNull AppCompatEditText etPassword, @NonNull ImageView ivPasswordToggle,
      @NonNull TextView tvValidations) {
    this.rootView = rootView;
    this.btnCreateAccount = btnCreateAccount;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.ivPasswordToggle = ivPasswordToggle;
    this.tvValidations = tvValidations;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Form for a standalone view: there is no parent, so no layout parameters come from one and
   * nothing is attached.
   */
  @NonNull
  public static FragmentSignupStep1BackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupStep1BackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps inflation and attachment as separate
    // steps. The parent argument is still used to build layout parameters for the root.
    View root = inflater.inflate(R.layout.fragment_signup_step1_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order btn_create_account, et_email, et_password, iv_password_toggle,
   * tvValidations. When two are missing, only the earlier one is reported; for example, et_email
   * is named rather than tvValidations.
   */
  @NonNull
  public static FragmentSignupStep1BackupBinding bind(@NonNull View rootView) {
    // Every view is required; the first one missing is reported by its resource name.
    int id;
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

      id = R.id.iv_password_toggle;
      ImageView ivPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordToggle == null) {
        break missingId;
      }

      id = R.id.tvValidations;
      TextView tvValidations = ViewBindings.findChildViewById(rootView, id);
      if (tvValidations == null) {
        break missingId;
      }

      // Needs the root itself to be a ScrollView; any other root type fails here with
      // ClassCastException.
      return new FragmentSignupStep1BackupBinding((ScrollView) rootView, btnCreateAccount, etEmail,
          etPassword, ivPasswordToggle, tvValidations);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
