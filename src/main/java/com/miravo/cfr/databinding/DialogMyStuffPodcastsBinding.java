/*
 * Binds the dialog_my_stuff_podcasts layout, a FrameLayout root with a dialog container, close,
 * banner and forward images, title, subtitle and description texts, and an OK text view. Callers
 * get an instance through inflate, which creates the views and calls bind, or through bind on a
 * root they already hold. bind checks the eight required children in a fixed order and stops at
 * the first one missing, so no binding is ever returned with a null field.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class DialogMyStuffPodcastsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final ImageView ivForward;

  @NonNull
  public final ConstraintLayout layoutDialog;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  private DialogMyStuffPodcastsBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull TextView btnOk, @NonNull ImageView ivBanner, @NonNull ImageView ivForward,
      @NonNull ConstraintLayout layoutDialog, @NonNull TextView tvDescription,
      @NonNull TextView tvSubTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.ivBanner = ivBanner;
    this.ivForward = ivForward;
    this.layoutDialog = layoutDialog;
    this.tvDescription = tvDescription;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMyStuffPodcastsBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMyStuffPodcastsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's FrameLayout, which bind expects;
    // with true the inflater would return parent instead.
    View root = inflater.inflate(R.layout.dialog_my_stuff_podcasts, parent, false);
    // Needs a non-null parent when true, since addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMyStuffPodcastsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the current lookup; e.g. if iv_forward is missing, the break leaves id equal to
    // R.id.iv_forward, and layout_dialog through tv_title are not looked up.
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

      id = R.id.iv_banner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.iv_forward;
      ImageView ivForward = ViewBindings.findChildViewById(rootView, id);
      if (ivForward == null) {
        break missingId;
      }

      id = R.id.layout_dialog;
      ConstraintLayout layoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialog == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All eight lookups succeeded; the cast fails with ClassCastException if the root passed in
      // is not a FrameLayout.
      return new DialogMyStuffPodcastsBinding((FrameLayout) rootView, btnClose, btnOk, ivBanner,
          ivForward, layoutDialog, tvDescription, tvSubTitle, tvTitle);
    }
    // The resource name of the failing id goes into a NullPointerException, which is the exception
    // type callers see for a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
