/*
 * Binds the dialog_fragment_hero_modal layout: a ConstraintLayout root containing a card, an
 * image, title, body and extra-link texts, a close icon and a Material extended floating action
 * button. inflate builds the tree and passes it to bind. bind resolves the seven children in a
 * fixed order. It either returns a binding holding all of them or throws a NullPointerException
 * naming the first id it could not find.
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
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class DialogFragmentHeroModalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the Material ExtendedFloatingActionButton, so text and icon changes go through that
   * class's methods.
   */
  @NonNull
  public final ExtendedFloatingActionButton dialogModalActionBtn;

  @NonNull
  public final TextView dialogModalBody;

  /**
   * The card is bound alongside its children, and bind looks up each of them from the root rather
   * than from inside the card.
   */
  @NonNull
  public final CardView dialogModalCardview;

  @NonNull
  public final ImageView dialogModalCloseFab;

  @NonNull
  public final TextView dialogModalExtraLink;

  @NonNull
  public final ImageView dialogModalImage;

  @NonNull
  public final TextView dialogModalTitle;

  private DialogFragmentHeroModalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton dialogModalActionBtn,
      @NonNull TextView dialogModalBody, @NonNull CardView dialogModalCardview,
      @NonNull ImageView dialogModalCloseFab, @NonNull TextView dialogModalExtraLink,
      @NonNull ImageView dialogModalImage, @NonNull TextView dialogModalTitle) {
    this.rootView = rootView;
    this.dialogModalActionBtn = dialogModalActionBtn;
    this.dialogModalBody = dialogModalBody;
    this.dialogModalCardview = dialogModalCardview;
    this.dialogModalCloseFab = dialogModalCloseFab;
    this.dialogModalExtraLink = dialogModalExtraLink;
    this.dialogModalImage = dialogModalImage;
    this.dialogModalTitle = dialogModalTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentHeroModalBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent; the caller attaches getRoot() wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentHeroModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is what comes back and gets bound; a true
    // attachToParent with a null parent fails at the addView below.
    View root = inflater.inflate(R.layout.dialog_fragment_hero_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentHeroModalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order fixes which id is reported: if both the image and the title are absent, the break
    // at dialog_modal_image happens first, so the image id is named.
    missingId: {
      id = R.id.dialog_modal_action_btn;
      // The lookup result is cast to ExtendedFloatingActionButton here, so another view type under
      // this id throws ClassCastException instead of breaking out.
      ExtendedFloatingActionButton dialogModalActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalActionBtn == null) {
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

      id = R.id.dialog_modal_extra_link;
      TextView dialogModalExtraLink = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalExtraLink == null) {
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

      // Requires a ConstraintLayout root; any other root type makes this cast throw
      // ClassCastException.
      return new DialogFragmentHeroModalBinding((ConstraintLayout) rootView, dialogModalActionBtn,
          dialogModalBody, dialogModalCardview, dialogModalCloseFab, dialogModalExtraLink,
          dialogModalImage, dialogModalTitle);
    }
    // Resource names read "package:type/entry", e.g.
    // "com.miravo.cfr:id/dialog_modal_image".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException with the prefix plus the resource name, e.g. "Missing
    // required view with ID: com.miravo.cfr:id/dialog_modal_title".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
