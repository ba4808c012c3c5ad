/*
 * Binds the six child views of the dialog_hero_basic layout and its ConstraintLayout root to typed
 * final fields. The inflate overloads feed the inflated root to bind. bind resolves every child by
 * id in a fixed order, and either builds the binding or throws naming the first absent id. getRoot
 * and the public rootView field hold the same root object.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class DialogHeroBasicBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes one cast root here and to rootView, so they are always the
   * same object.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final CardView childView;

  @NonNull
  public final TextView dialogModalBody;

  /**
   * A second CardView with its own id, separate from childView; bind requires both to be present.
   */
  @NonNull
  public final CardView dialogModalCardview;

  @NonNull
  public final ImageView dialogModalCloseFab;

  @NonNull
  public final ImageView dialogModalImage;

  @NonNull
  public final TextView dialogModalTitle;

  @NonNull
  public final ConstraintLayout rootView;

  private DialogHeroBasicBinding(@NonNull ConstraintLayout rootView_, @NonNull CardView childView,
      @NonNull TextView dialogModalBody, @NonNull CardView dialogModalCardview,
      @NonNull ImageView dialogModalCloseFab, @NonNull ImageView dialogModalImage,
      @NonNull TextView dialogModalTitle, @NonNull ConstraintLayout rootView) {
    this.rootView_ = rootView_;
    this.childView = childView;
    this.dialogModalBody = dialogModalBody;
    this.dialogModalCardview = dialogModalCardview;
    this.dialogModalCloseFab = dialogModalCloseFab;
    this.dialogModalImage = dialogModalImage;
    this.dialogModalTitle = dialogModalTitle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogHeroBasicBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are dropped and the caller attaches the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHeroBasicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. With attachToParent true, parent must be non-null or addView
    // throws NullPointerException, and the add happens before bind.
    View root = inflater.inflate(R.layout.dialog_hero_basic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHeroBasicBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // A break jumps past the constructor to the throw, with id naming the lookup that failed.
    missingId: {
      id = R.id.childView;
      CardView childView = ViewBindings.findChildViewById(rootView, id);
      if (childView == null) {
        break missingId;
      }

      id = R.id.dialog_modal_body;
      TextView dialogModalBody = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalBody == null) {
        break missingId;
      }

      id = R.id.dialog_modal_cardview;
      CardView dialogModalCardview = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalCardview == null) {
        break missingId;
      }

      id = R.id.dialog_modal_close_fab;
      ImageView dialogModalCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalCloseFab == null) {
        break missingId;
      }

      id = R.id.dialog_modal_image;
      ImageView dialogModalImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalImage == null) {
        break missingId;
      }

      id = R.id.dialog_modal_title;
      TextView dialogModalTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalTitle == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException if the layout root is of
      // another class.
      return new DialogHeroBasicBinding((ConstraintLayout) rootView, childView, dialogModalBody,
          dialogModalCardview, dialogModalCloseFab, dialogModalImage, dialogModalTitle,
          (ConstraintLayout) rootView);
    }
    // Example: if dialog_modal_cardview and dialog_modal_image are both missing, the cardview
    // lookup runs first, so only its name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
