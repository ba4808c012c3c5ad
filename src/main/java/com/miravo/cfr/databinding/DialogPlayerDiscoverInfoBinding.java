/*
 * Gives typed, null-checked access to the six child views of the dialog_player_discover_info
 * layout, whose root is a FrameLayout. Both inflate overloads inflate that layout and pass the
 * root to bind, and callers may also call bind directly on a root they inflated themselves. bind
 * looks up every child first and only then calls the private constructor, so a returned instance
 * holds all six views.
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

public final class DialogPlayerDiscoverInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final ImageView imgDiscovrArtist;

  @NonNull
  public final ConstraintLayout llDiscovrBadge;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private DialogPlayerDiscoverInfoBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull TextView btnOk, @NonNull ImageView imgDiscovrArtist,
      @NonNull ConstraintLayout llDiscovrBadge, @NonNull TextView tvDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.imgDiscovrArtist = imgDiscovrArtist;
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
  public static DialogPlayerDiscoverInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlayerDiscoverInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and the attaching is done separately below. So
    // attachToParent true needs a non-null parent, and the view is added once.
    View root = inflater.inflate(R.layout.dialog_player_discover_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlayerDiscoverInfoBinding bind(@NonNull View rootView) {
    // id sits outside the labeled block so that, after a break, it still holds the id whose lookup
    // failed; if btnOk is absent, for example, id equals R.id.btnOk and the four later lookups
    // never run.
    int id;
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

      // The root is cast only after all six lookups succeed, and a root of another type throws
      // ClassCastException here.
      return new DialogPlayerDiscoverInfoBinding((FrameLayout) rootView, btnClose, btnOk,
          imgDiscovrArtist, llDiscovrBadge, tvDescription, tvTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
