/*
 * Binds the change-password layout: inflate builds R.layout.activity_change_password and passes
 * its root to bind. bind looks up each required child by id, then either returns a binding holding
 * all of them or throws naming the first missing id. The root is a LinearLayout and is exposed
 * twice, through getRoot() and through the public rootContainer field.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ActivityChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etNewPassword;

  @NonNull
  public final EditText etOldPassword;

  @NonNull
  public final ImageView ivConfirmPasswordToggle;

  @NonNull
  public final ImageView ivNewPasswordToggle;

  @NonNull
  public final ImageView ivOldPasswordToggle;

  /**
   * Holds the same LinearLayout object as rootView, because bind casts the root instead of
   * searching beneath it.
   */
  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final TextView tvOldPasswordTitle;

  @NonNull
  public final TextView tvTitle;

  private ActivityChangePasswordBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull AppCompatButton btnSave, @NonNull EditText etConfirmPassword,
      @NonNull EditText etNewPassword, @NonNull EditText etOldPassword,
      @NonNull ImageView ivConfirmPasswordToggle, @NonNull ImageView ivNewPasswordToggle,
      @NonNull ImageView ivOldPasswordToggle, @NonNull LinearLayout rootContainer,
      @NonNull TextView tvOldPasswordTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.etConfirmPassword = etConfirmPassword;
    this.etNewPassword = etNewPassword;
    this.etOldPassword = etOldPassword;
    this.ivConfirmPasswordToggle = ivConfirmPasswordToggle;
    this.ivNewPasswordToggle = ivNewPasswordToggle;
    this.ivOldPasswordToggle = ivOldPasswordToggle;
    this.rootContainer = rootContainer;
    this.tvOldPasswordTitle = tvOldPasswordTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout, so callers need no cast to use LinearLayout methods on the root.
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always done afterwards with addView, so parent only supplies layout params and
    // the returned root is the layout root. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and the first null ends the search, so the error names only the
   * earliest missing id.
   */
  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_save;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_confirm_password;
      EditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.et_new_password;
      EditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.et_old_password;
      EditText etOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOldPassword == null) {
        break missingId;
      }

      id = R.id.iv_confirm_password_toggle;
      ImageView ivConfirmPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivConfirmPasswordToggle == null) {
        break missingId;
      }

      id = R.id.iv_new_password_toggle;
      ImageView ivNewPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivNewPasswordToggle == null) {
        break missingId;
      }

      id = R.id.iv_old_password_toggle;
      ImageView ivOldPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivOldPasswordToggle == null) {
        break missingId;
      }

      // No id is assigned for this step because the root itself is used. If the root is not a
      // LinearLayout, this throws ClassCastException after the eight lookups above have already
      // succeeded, and it never reaches the missing-id message.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.tv_old_password_title;
      TextView tvOldPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOldPasswordTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView and rootContainer both receive the same object, so either one reaches the layout
      // root.
      return new ActivityChangePasswordBinding((LinearLayout) rootView, btnBack, btnSave,
          etConfirmPassword, etNewPassword, etOldPassword, ivConfirmPasswordToggle,
          ivNewPasswordToggle, ivOldPasswordToggle, rootContainer, tvOldPasswordTitle, tvTitle);
    }
    // For example, if et_new_password is absent, btn_back through et_confirm_password have already
    // been found, id holds R.id.et_new_password, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
