/*
 * Binds the views of the dialog_fragment_local_mixer_subscription_modal layout to typed final
 * fields so callers need no id lookups of their own. Both inflate overloads inflate the layout and
 * hand its root to bind. bind resolves each required child by id in a fixed order, and either
 * builds the binding or throws naming the first id it could not find. The root ConstraintLayout is
 * stored twice, once behind getRoot and once in the public rootView field, and both hold the same
 * object.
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

public final class DialogFragmentLocalMixerSubscriptionModalBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes the same cast root here and to the public rootView field, so
   * the two never differ.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final CardView childView;

  @NonNull
  public final ExtendedFloatingActionButton dialogModalActionBtn;

  @NonNull
  public final TextView dialogModalBody;

  @NonNull
  public final ImageView dialogModalCloseFab;

  @NonNull
  public final TextView dialogModalLaterLink;

  @NonNull
  public final TextView dialogModalTitle;

  @NonNull
  public final ConstraintLayout rootView;

  private DialogFragmentLocalMixerSubscriptionModalBinding(@NonNull ConstraintLayout rootView_,
      @NonNull CardView childView, @NonNull ExtendedFloatingActionButton dialogModalActionBtn,
      @NonNull TextView dialogModalBody, @NonNull ImageView dialogModalCloseFab,
      @NonNull TextView dialogModalLaterLink, @NonNull TextView dialogModalTitle,
      @NonNull ConstraintLayout rootView) {
    this.rootView_ = rootView_;
    this.childView = childView;
    this.dialogModalActionBtn = dialogModalActionBtn;
    this.dialogModalBody = dialogModalBody;
    this.dialogModalCloseFab = dialogModalCloseFab;
    this.dialogModalLaterLink = dialogModalLaterLink;
    this.dialogModalTitle = dialogModalTitle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogFragmentLocalMixerSubscriptionModalBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build the root's layout params from, so the
    // caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentLocalMixerSubscriptionModalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach: parent only supplies layout params, and the add
    // happens just below. A true attachToParent with a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_fragment_local_mixer_subscription_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so if a required view is missing the root stays in parent
    // while the exception propagates.
    return bind(root);
  }

  @NonNull
  public static DialogFragmentLocalMixerSubscriptionModalBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Any break skips the constructor call and drops to the throw below, with id still set to the
    // lookup that failed.
    missingId: {
      id = R.id.childView;
      CardView childView = ViewBindings.findChildViewById(rootView, id);
      if (childView == null) {
        break missingId;
      }

      id = R.id.dialog_modal_action_btn;
      ExtendedFloatingActionButton dialogModalActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalActionBtn == null) {
        break missingId;
      }

      id = R.id.dialog_modal_body;
      TextView dialogModalBody = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalBody == null) {
        break missingId;
      }

      id = R.id.dialog_modal_close_fab;
      ImageView dialogModalCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalCloseFab == null) {
        break missingId;
      }

      id = R.id.dialog_modal_later_link;
      TextView dialogModalLaterLink = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalLaterLink == null) {
        break missingId;
      }

      id = R.id.dialog_modal_title;
      TextView dialogModalTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException, even after
      // all six children were found.
      return new DialogFragmentLocalMixerSubscriptionModalBinding((ConstraintLayout) rootView,
          childView, dialogModalActionBtn, dialogModalBody, dialogModalCloseFab,
          dialogModalLaterLink, dialogModalTitle, (ConstraintLayout) rootView);
    }
    // Example: if both dialog_modal_body and dialog_modal_title are absent, the block breaks at
    // the body lookup, which runs first, so only the body's name reaches the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
