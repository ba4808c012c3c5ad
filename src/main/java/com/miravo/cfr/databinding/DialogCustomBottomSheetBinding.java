/*
 * Binds the dialog_custom_bottom_sheet layout: a RelativeLayout root with an image, title and body
 * texts, an action card with its own image container and label, and a cancel text. inflate creates
 * the tree and hands it to bind, which resolves seven required children by id. bind builds the
 * binding only when all seven exist; otherwise it throws a NullPointerException naming the absent
 * id.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class DialogCustomBottomSheetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView dialogActionBtn;

  /**
   * Looked up and stored as a RelativeLayout container rather than as an image view.
   */
  @NonNull
  public final RelativeLayout dialogActionImage;

  @NonNull
  public final TextView dialogActionText;

  @NonNull
  public final TextView dialogBody;

  /**
   * Only this text is bound for cancel; unlike the action, no card for it is held in this binding.
   */
  @NonNull
  public final TextView dialogCancelText;

  @NonNull
  public final ImageView dialogImage;

  @NonNull
  public final TextView dialogTitle;

  private DialogCustomBottomSheetBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView dialogActionBtn, @NonNull RelativeLayout dialogActionImage,
      @NonNull TextView dialogActionText, @NonNull TextView dialogBody,
      @NonNull TextView dialogCancelText, @NonNull ImageView dialogImage,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.dialogActionBtn = dialogActionBtn;
    this.dialogActionImage = dialogActionImage;
    this.dialogActionText = dialogActionText;
    this.dialogBody = dialogBody;
    this.dialogCancelText = dialogCancelText;
    this.dialogImage = dialogImage;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout root itself is returned and bound; the addView
    // below needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_custom_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the id of the lookup in progress, so after a break the message names the first
    // missing view, e.g. "com.miravo.cfr:id/dialog_image".
    missingId: {
      id = R.id.dialog_action_btn;
      CardView dialogActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogActionBtn == null) {
        break missingId;
      }

      id = R.id.dialog_action_image;
      // The generic lookup result is cast to RelativeLayout at this assignment, so a view of
      // another type under this id throws ClassCastException rather than breaking out.
      RelativeLayout dialogActionImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogActionImage == null) {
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

      id = R.id.dialog_cancel_text;
      TextView dialogCancelText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancelText == null) {
        break missingId;
      }

      id = R.id.dialog_image;
      ImageView dialogImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogImage == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout, which throws ClassCastException for any other root type.
      return new DialogCustomBottomSheetBinding((RelativeLayout) rootView, dialogActionBtn,
          dialogActionImage, dialogActionText, dialogBody, dialogCancelText, dialogImage,
          dialogTitle);
    }
    // Runs only after a break, with id left at the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
