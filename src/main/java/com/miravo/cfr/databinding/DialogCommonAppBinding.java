/*
 * Gives typed access to the views of the dialog_common_app layout: a FrameLayout holding a close
 * icon, an OK text, title and description texts, and a sign-in link text. inflate builds the tree
 * and passes its root to bind. bind requires all five children and fails with a
 * NullPointerException naming an absent id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class DialogCommonAppBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSignInLink;

  @NonNull
  public final TextView tvTitle;

  private DialogCommonAppBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull TextView btnOk, @NonNull TextView tvDescription, @NonNull TextView tvSignInLink,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.tvDescription = tvDescription;
    this.tvSignInLink = tvSignInLink;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's root; the optional attach
    // happens separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_common_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonAppBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to that view, so the exception names the
    // first missing one, e.g. "com.miravo.cfr:id/tvSignInLink".
    missingId: {
      id = R.id.btn_close;
      // Returns null when no view under rootView carries this id, and that null ends the block
      // early.
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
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

      // Needs the root to be a FrameLayout; any other root type makes this cast throw
      // ClassCastException.
      return new DialogCommonAppBinding((FrameLayout) rootView, btnClose, btnOk, tvDescription,
          tvSignInLink, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // This line runs only after a break, so id names an absent view, and the exception carries its
    // resource name after the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
