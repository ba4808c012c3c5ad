/*
 * Binds the dialog_custom layout, whose ConstraintLayout root holds a card with title and body
 * texts, action and cancel cards with their labels, and a close icon. inflate builds the tree and
 * delegates to bind, which resolves eight required children in order. If one is absent, bind
 * throws a NullPointerException naming the first such id. The root is stored twice, privately as
 * root for getRoot and publicly as rootView, and both point at the same object.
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

public final class DialogCustomBinding implements ViewBinding {
  /**
   * Returned by getRoot; holds the same ConstraintLayout object as the public rootView field.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final CardView dialogActionBtn;

  @NonNull
  public final TextView dialogActionText;

  @NonNull
  public final TextView dialogBody;

  @NonNull
  public final CardView dialogCancelBtn;

  @NonNull
  public final TextView dialogCancelText;

  @NonNull
  public final CardView dialogCard;

  @NonNull
  public final ImageView dialogCloseBtn;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Public alias of the root, set in bind from the same view that fills root, so changes made
   * through either field affect one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  private DialogCustomBinding(@NonNull ConstraintLayout root, @NonNull CardView dialogActionBtn,
      @NonNull TextView dialogActionText, @NonNull TextView dialogBody,
      @NonNull CardView dialogCancelBtn, @NonNull TextView dialogCancelText,
      @NonNull CardView dialogCard, @NonNull ImageView dialogCloseBtn,
      @NonNull TextView dialogTitle, @NonNull ConstraintLayout rootView) {
    this.root = root;
    this.dialogActionBtn = dialogActionBtn;
    this.dialogActionText = dialogActionText;
    this.dialogBody = dialogBody;
    this.dialogCancelBtn = dialogCancelBtn;
    this.dialogCancelText = dialogCancelText;
    this.dialogCard = dialogCard;
    this.dialogCloseBtn = dialogCloseBtn;
    this.dialogTitle = dialogTitle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root gets no container layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching happens through addView below, which
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If dialog_body and dialog_title are both absent, the break at dialog_body comes first, so
    // only dialog_body is named in the exception.
    missingId: {
      id = R.id.dialog_action_btn;
      CardView dialogActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogActionBtn == null) {
        break missingId;
      }

      id = R.id.dialog_action_text;
      TextView dialogActionText = ViewBindings.findChildViewById(rootView, id);
      if (dialogActionText == null) {
        break missingId;
      }

      id = R.id.dialog_body;
      TextView dialogBody = ViewBindings.findChildViewById(rootView, id);
      if (dialogBody == null) {
        break missingId;
      }

      id = R.id.dialog_cancel_btn;
      CardView dialogCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancelBtn == null) {
        break missingId;
      }

      id = R.id.dialog_cancel_text;
      TextView dialogCancelText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancelText == null) {
        break missingId;
      }

      id = R.id.dialog_card;
      CardView dialogCard = ViewBindings.findChildViewById(rootView, id);
      if (dialogCard == null) {
        break missingId;
      }

      id = R.id.dialog_close_btn;
      ImageView dialogCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogCloseBtn == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // A second reference to the same root, cast to ConstraintLayout for the public rootView
      // field; the cast throws ClassCastException if the root is of another type.
      ConstraintLayout rootView1 = (ConstraintLayout) rootView;

      // Both the first argument and rootView1 refer to the passed root, so root and rootView end
      // up identical.
      return new DialogCustomBinding((ConstraintLayout) rootView, dialogActionBtn, dialogActionText,
          dialogBody, dialogCancelBtn, dialogCancelText, dialogCard, dialogCloseBtn, dialogTitle,
          rootView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
