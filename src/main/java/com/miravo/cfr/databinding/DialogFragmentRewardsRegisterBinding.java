/*
 * Binds the four child views of the dialog_fragment_rewards_register layout to typed final fields
 * under a ConstraintLayout root. The inflate overloads pass the inflated root to bind. bind checks
 * each child by id in a fixed order and throws naming the first missing id; otherwise it builds
 * the binding.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class DialogFragmentRewardsRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dialogListenAndWin;

  @NonNull
  public final ExtendedFloatingActionButton dialogModalActionBtn;

  @NonNull
  public final ImageView dialogModalCloseFab;

  @NonNull
  public final ImageView dialogSweeps;

  private DialogFragmentRewardsRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dialogListenAndWin,
      @NonNull ExtendedFloatingActionButton dialogModalActionBtn,
      @NonNull ImageView dialogModalCloseFab, @NonNull ImageView dialogSweeps) {
    this.rootView = rootView;
    this.dialogListenAndWin = dialogListenAndWin;
    this.dialogModalActionBtn = dialogModalActionBtn;
    this.dialogModalCloseFab = dialogModalCloseFab;
    this.dialogSweeps = dialogSweeps;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentRewardsRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's XML layout params are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentRewardsRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. A true attachToParent adds the root by hand and needs a
    // non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_fragment_rewards_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching comes first, so a failed bind leaves the root in parent.
    return bind(root);
  }

  @NonNull
  public static DialogFragmentRewardsRegisterBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Each break carries the failing id out of this block to the throw below.
    missingId: {
      id = R.id.dialog_listen_and_win;
      ImageView dialogListenAndWin = ViewBindings.findChildViewById(rootView, id);
      if (dialogListenAndWin == null) {
        break missingId;
      }

      id = R.id.dialog_modal_action_btn;
      ExtendedFloatingActionButton dialogModalActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalActionBtn == null) {
        break missingId;
      }

      id = R.id.dialog_modal_close_fab;
      ImageView dialogModalCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalCloseFab == null) {
        break missingId;
      }

      id = R.id.dialog_sweeps;
      ImageView dialogSweeps = ViewBindings.findChildViewById(rootView, id);
      if (dialogSweeps == null) {
        break missingId;
      }

      // A root of any class other than ConstraintLayout throws ClassCastException on this cast.
      return new DialogFragmentRewardsRegisterBinding((ConstraintLayout) rootView,
          dialogListenAndWin, dialogModalActionBtn, dialogModalCloseFab, dialogSweeps);
    }
    // Example: if only dialog_sweeps is absent, three lookups pass, the fourth breaks, and the
    // message names dialog_sweeps.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
