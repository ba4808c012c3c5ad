/*
 * Holds typed references to the views of the dialog_like_dislike_track layout, whose root is a
 * FrameLayout, covering the inner dialog container, close, like and dislike images, a button row
 * and three text views. Both inflate overloads funnel into bind, which is also the entry point for
 * a view inflated elsewhere. bind looks up each child in a fixed order and either builds the
 * immutable binding with all of them or throws, naming the first one it could not find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class DialogLikeDislikeTrackBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout dialogRoot;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDislike;

  @NonNull
  public final ImageView ivLike;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvDismiss;

  @NonNull
  public final TextView tvMessage;

  private DialogLikeDislikeTrackBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout dialogRoot, @NonNull ImageView ivClose,
      @NonNull ImageView ivDislike, @NonNull ImageView ivLike, @NonNull LinearLayout llButtons,
      @NonNull TextView tvDesc, @NonNull TextView tvDismiss, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.dialogRoot = dialogRoot;
    this.ivClose = ivClose;
    this.ivDislike = ivDislike;
    this.ivLike = ivLike;
    this.llButtons = llButtons;
    this.tvDesc = tvDesc;
    this.tvDismiss = tvDismiss;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLikeDislikeTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater does not turn the layout root's layout_ attributes into
    // layout params, and the caller must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLikeDislikeTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's FrameLayout rather than
    // parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_like_dislike_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLikeDislikeTrackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the lookup being tried, so when a break leaves this block the code after it
    // reports exactly that view; e.g. if iv_close is found but iv_dislike is not, the message
    // names iv_dislike and the later views are never searched.
    missingId: {
      id = R.id.dialog_root;
      ConstraintLayout dialogRoot = ViewBindings.findChildViewById(rootView, id);
      if (dialogRoot == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_dislike;
      ImageView ivDislike = ViewBindings.findChildViewById(rootView, id);
      if (ivDislike == null) {
        break missingId;
      }

      id = R.id.iv_like;
      ImageView ivLike = ViewBindings.findChildViewById(rootView, id);
      if (ivLike == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_dismiss;
      TextView tvDismiss = ViewBindings.findChildViewById(rootView, id);
      if (tvDismiss == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the passed root is not a FrameLayout, even when
      // every child was found.
      return new DialogLikeDislikeTrackBinding((FrameLayout) rootView, dialogRoot, ivClose,
          ivDislike, ivLike, llButtons, tvDesc, tvDismiss, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
