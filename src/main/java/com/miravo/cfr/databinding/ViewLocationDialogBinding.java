/*
 * Binds the view_location_dialog layout, whose root is a ConstraintLayout holding an inner
 * ConstraintLayout, a close image, a card, two more text views, a title and a Lottie animation
 * view. inflate builds the view tree and passes the root to bind. bind resolves the seven children
 * by id in a fixed order and throws on the first one missing. The root is cast rather than looked
 * up, and that one object fills both the private rootView_ field and the public rootView field, so
 * getRoot and rootView never differ.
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

import com.airbnb.lottie.LottieAnimationView;
import com.miravo.cfr.R;

public final class ViewLocationDialogBinding implements ViewBinding {
  /**
   * The trailing underscore keeps this private root apart from the public rootView field. Both are
   * filled from the same cast of the root.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ConstraintLayout childView;

  @NonNull
  public final ImageView dialogCloseFab;

  @NonNull
  public final CardView dialogEnableBtn;

  @NonNull
  public final TextView dialogLaterBtn;

  @NonNull
  public final LottieAnimationView dialogLottieView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView dialogZipcodeBtn;

  /**
   * This is the same object as rootView_ and the value of getRoot, exposed as a public field.
   */
  @NonNull
  public final ConstraintLayout rootView;

  private ViewLocationDialogBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ConstraintLayout childView, @NonNull ImageView dialogCloseFab,
      @NonNull CardView dialogEnableBtn, @NonNull TextView dialogLaterBtn,
      @NonNull LottieAnimationView dialogLottieView, @NonNull TextView dialogTitle,
      @NonNull TextView dialogZipcodeBtn, @NonNull ConstraintLayout rootView) {
    this.rootView_ = rootView_;
    this.childView = childView;
    this.dialogCloseFab = dialogCloseFab;
    this.dialogEnableBtn = dialogEnableBtn;
    this.dialogLaterBtn = dialogLaterBtn;
    this.dialogLottieView = dialogLottieView;
    this.dialogTitle = dialogTitle;
    this.dialogZipcodeBtn = dialogZipcodeBtn;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This returns rootView_, which bind sets to the same view as the public rootView field.
    return rootView_;
  }

  @NonNull
  public static ViewLocationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the dialog root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLocationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attaching to the addView branch below, so the root cannot end up in parent
    // twice.
    View root = inflater.inflate(R.layout.view_location_dialog, parent, false);
    // attachToParent set to true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLocationDialogBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in this order, and each records its id before searching. If childView and
    // dialog_close_fab are found but dialog_enable_btn is not, the error names dialog_enable_btn,
    // whatever the state of the views after it.
    missingId: {
      id = R.id.childView;
      ConstraintLayout childView = ViewBindings.findChildViewById(rootView, id);
      if (childView == null) {
        break missingId;
      }

      id = R.id.dialog_close_fab;
      ImageView dialogCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (dialogCloseFab == null) {
        break missingId;
      }

      id = R.id.dialog_enable_btn;
      CardView dialogEnableBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogEnableBtn == null) {
        break missingId;
      }

      id = R.id.dialog_later_btn;
      TextView dialogLaterBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogLaterBtn == null) {
        break missingId;
      }

      id = R.id.dialog_lottie_view;
      LottieAnimationView dialogLottieView = ViewBindings.findChildViewById(rootView, id);
      if (dialogLottieView == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.dialog_zipcode_btn;
      TextView dialogZipcodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogZipcodeBtn == null) {
        break missingId;
      }

      // The root has no id lookup, so it cannot trigger the missing-view error. A root that is not
      // a ConstraintLayout throws ClassCastException here.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      // The first and last arguments are the same cast root, filling rootView_ and the public
      // rootView respectively.
      return new ViewLocationDialogBinding((ConstraintLayout) rootView, childView, dialogCloseFab,
          dialogEnableBtn, dialogLaterBtn, dialogLottieView, dialogTitle, dialogZipcodeBtn,
          rootView_);
    }
    // This is reached only via a break, and it turns the failing id into a resource name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
