/*
 * Binds the gradient_location_setting_dlg layout, a FrameLayout root with eight required children:
 * a close image, a LinearLayout and six text views, including OK, allow-location and
 * select-location entries. inflate builds the tree and delegates to bind. bind fetches the ids one
 * by one in a fixed order and either returns a binding with every field set or throws naming the
 * first id not found.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class GradientLocationSettingDlgBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final LinearLayout linarDesc;

  @NonNull
  public final TextView tvAllowLoc;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSelectLoc;

  @NonNull
  public final TextView tvSignInLink;

  @NonNull
  public final TextView tvTitle;

  /**
   * Six parameters share the TextView type, so an argument swap in bind would compile yet bind
   * fields to the wrong views; the order must match the call in bind.
   */
  private GradientLocationSettingDlgBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnClose, @NonNull TextView btnOk, @NonNull LinearLayout linarDesc,
      @NonNull TextView tvAllowLoc, @NonNull TextView tvDescription, @NonNull TextView tvSelectLoc,
      @NonNull TextView tvSignInLink, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.linarDesc = linarDesc;
    this.tvAllowLoc = tvAllowLoc;
    this.tvDescription = tvDescription;
    this.tvSelectLoc = tvSelectLoc;
    this.tvSignInLink = tvSignInLink;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GradientLocationSettingDlgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GradientLocationSettingDlgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is done by addView below, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.gradient_location_setting_dlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GradientLocationSettingDlgBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error below can name the missing view.
    int id;
    // findChildViewById looks below the root, so a matching id on the root itself is not found.
    // Each result is cast to its declared type, giving ClassCastException on a type mismatch
    // rather than a missing-id error.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.linar_desc;
      LinearLayout linarDesc = ViewBindings.findChildViewById(rootView, id);
      if (linarDesc == null) {
        break missingId;
      }

      id = R.id.tv_allow_loc;
      TextView tvAllowLoc = ViewBindings.findChildViewById(rootView, id);
      if (tvAllowLoc == null) {
        break missingId;
      }

      // If linar_desc and tv_description are both missing, the earlier lookup wins and the message
      // names linar_desc.
      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_select_loc;
      TextView tvSelectLoc = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectLoc == null) {
        break missingId;
      }

      id = R.id.tvSignInLink;
      TextView tvSignInLink = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInLink == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The FrameLayout cast of the root happens only once all eight children have been found.
      return new GradientLocationSettingDlgBinding((FrameLayout) rootView, btnClose, btnOk,
          linarDesc, tvAllowLoc, tvDescription, tvSelectLoc, tvSignInLink, tvTitle);
    }
    // For example, a missing tv_select_loc gives "Missing required view with ID:
    // com.miravo.cfr:id/tv_select_loc".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
