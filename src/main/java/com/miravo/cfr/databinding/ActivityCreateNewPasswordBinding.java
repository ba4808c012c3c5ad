/*
 * Binds the create-new-password layout, whose root is a ScrollView, to a set of typed fields. Each
 * inflate method builds R.layout.activity_create_new_password and hands the root to bind. bind
 * checks each required id in field order and returns a binding only when all are present;
 * otherwise it throws a NullPointerException naming the first id it could not find. Nothing is
 * cached between calls, so each bind call repeats the searches and builds a new binding.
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

public final class ActivityCreateNewPasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  /**
   * Declared and looked up as a TextView, so any TextView subclass carrying btn_save_new_password
   * satisfies bind, and the field exposes only TextView methods.
   */
  @NonNull
  public final TextView btnSaveNewPassword;

  /**
   * Both password inputs are typed AppCompatEditText, so the views with these ids must be that
   * class or a subclass; otherwise bind throws ClassCastException at the lookup.
   */
  @NonNull
  public final AppCompatEditText etConfirmPassword;

  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final FrameLayout flConfirmPasswordContainer;

  @NonNull
  public final FrameLayout flPasswordContainer;

  @NonNull
  public final ImageView ivConfirmPasswordToggle;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivPasswordToggle;

  @NonNull
  public final TextView tvConfirmPasswordError;

  @NonNull
  public final TextView tvConfirmPasswordLabel;

  @NonNull
  public final TextView tvPasswordError;

  @NonNull
  public final TextView tvPasswordHint;

  @NonNull
  public final TextView tvPasswordLabel;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Several parameters share the TextView type, so an argument swapped in the call from bind would
   * compile and silently point a field at the wrong view. The order here and in bind must match.
   */
  private ActivityCreateNewPasswordBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnSaveNewPassword, @NonNull AppCompatEditText etConfirmPassword,
      @NonNull AppCompatEditText etPassword, @NonNull FrameLayout flConfirmPasswordContainer,
      @NonNull FrameLayout flPasswordContainer, @NonNull ImageView ivConfirmPasswordToggle,
      @NonNull ImageView ivLogo, @NonNull ImageView ivPasswordToggle,
      @NonNull TextView tvConfirmPasswordError, @NonNull TextView tvConfirmPasswordLabel,
      @NonNull TextView tvPasswordError, @NonNull TextView tvPasswordHint,
      @NonNull TextView tvPasswordLabel, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    // Fields are final and set once here, after bind has checked every value for null.
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSaveNewPassword = btnSaveNewPassword;
    this.etConfirmPassword = etConfirmPassword;
    this.etPassword = etPassword;
    this.flConfirmPasswordContainer = flConfirmPasswordContainer;
    this.flPasswordContainer = flPasswordContainer;
    this.ivConfirmPasswordToggle = ivConfirmPasswordToggle;
    this.ivLogo = ivLogo;
    this.ivPasswordToggle = ivPasswordToggle;
    this.tvConfirmPasswordError = tvConfirmPasswordError;
    this.tvConfirmPasswordLabel = tvConfirmPasswordLabel;
    this.tvPasswordError = tvPasswordError;
    this.tvPasswordHint = tvPasswordHint;
    this.tvPasswordLabel = tvPasswordLabel;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView itself, not a copy, and it is the same object that was passed to
    // bind.
    return rootView;
  }

  @NonNull
  public static ActivityCreateNewPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attachment, so the root has no layout params from a container
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateNewPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that parent only supplies layout params. Attaching is done below with
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_create_new_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so on a missing view the root may already be inside parent
    // when the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any root whose subtree holds every required id. A view with a matching id but an
   * incompatible class throws ClassCastException at its typed assignment, before the missing-id
   * path.
   */
  @NonNull
  public static ActivityCreateNewPasswordBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // The only normal exit is the return at the end of the block; each break jumps past it with id
    // holding the failed lookup. For example, if iv_password_toggle is absent, the eight lookups
    // before it succeed, id becomes R.id.iv_password_toggle, and the error names it without
    // checking the remaining seven.
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_save_new_password;
      TextView btnSaveNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveNewPassword == null) {
        break missingId;
      }

      id = R.id.et_confirm_password;
      AppCompatEditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.et_password;
      AppCompatEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.fl_confirm_password_container;
      FrameLayout flConfirmPasswordContainer = ViewBindings.findChildViewById(rootView, id);
      if (flConfirmPasswordContainer == null) {
        break missingId;
      }

      id = R.id.fl_password_container;
      FrameLayout flPasswordContainer = ViewBindings.findChildViewById(rootView, id);
      if (flPasswordContainer == null) {
        break missingId;
      }

      id = R.id.iv_confirm_password_toggle;
      ImageView ivConfirmPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivConfirmPasswordToggle == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_password_toggle;
      ImageView ivPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordToggle == null) {
        break missingId;
      }

      id = R.id.tv_confirm_password_error;
      TextView tvConfirmPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmPasswordError == null) {
        break missingId;
      }

      id = R.id.tv_confirm_password_label;
      TextView tvConfirmPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmPasswordLabel == null) {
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

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast to ScrollView happens only after every lookup, so a root of another type throws
      // ClassCastException here rather than the missing-view message.
      return new ActivityCreateNewPasswordBinding((ScrollView) rootView, btnBack, btnSaveNewPassword,
          etConfirmPassword, etPassword, flConfirmPasswordContainer, flPasswordContainer,
          ivConfirmPasswordToggle, ivLogo, ivPasswordToggle, tvConfirmPasswordError,
          tvConfirmPasswordLabel, tvPasswordError, tvPasswordHint, tvPasswordLabel, tvSubtitle,
          tvTitle);
    }
    // Resolving the name turns the numeric id into package:id/name, for example
    // "com.miravo.cfr:id/tv_title", so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is the generic NullPointerException; the fixed prefix together with the
    // resource name is what marks the cause as a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
