/*
 * Binds the dialog_my_stuff_discover layout, whose FrameLayout root holds close and banner images,
 * an artist image, a badge container, title and description texts, and an OK text view. The
 * inflate overloads produce a detached or manually attached root and pass it to bind; bind can
 * also be called directly on a root inflated elsewhere. Each child is resolved once, in a fixed
 * order, and the binding exists only if all seven are present.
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

public final class DialogMyStuffDiscoverBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final ImageView imgDiscovrArtist;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final ConstraintLayout llDiscovrBadge;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private DialogMyStuffDiscoverBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull TextView btnOk, @NonNull ImageView imgDiscovrArtist, @NonNull ImageView ivBanner,
      @NonNull ConstraintLayout llDiscovrBadge, @NonNull TextView tvDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.imgDiscovrArtist = imgDiscovrArtist;
    this.ivBanner = ivBanner;
    this.llDiscovrBadge = llDiscovrBadge;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMyStuffDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMyStuffDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the FrameLayout root itself, not parent, is returned and bound;
    // parent still lends its layout params.
    View root = inflater.inflate(R.layout.dialog_my_stuff_discover, parent, false);
    // A true value with a null parent fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMyStuffDiscoverBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break exits with id set to the failing lookup, so the exception below names the first
    // missing child; e.g. a layout lacking iv_banner stops after imgDiscovrArtist and never
    // searches ll_discovr_badge, tv_description or tv_title.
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

      id = R.id.imgDiscovrArtist;
      ImageView imgDiscovrArtist = ViewBindings.findChildViewById(rootView, id);
      if (imgDiscovrArtist == null) {
        break missingId;
      }

      id = R.id.iv_banner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.ll_discovr_badge;
      ConstraintLayout llDiscovrBadge = ViewBindings.findChildViewById(rootView, id);
      if (llDiscovrBadge == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reaching here means all seven lookups returned views; the FrameLayout cast still throws
      // ClassCastException for any other root type.
      return new DialogMyStuffDiscoverBinding((FrameLayout) rootView, btnClose, btnOk,
          imgDiscovrArtist, ivBanner, llDiscovrBadge, tvDescription, tvTitle);
    }
    // getResourceName converts the int id back to its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
