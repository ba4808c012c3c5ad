/*
 * Binds the ten child views of the dialog_fragment_rewards_opt_in layout to typed final fields
 * under a ConstraintLayout root. Inflating goes through bind, which finds each child by id in a
 * fixed order. It throws naming the first absent id, or builds the binding once all are present.
 * Unlike the modal bindings that have a public rootView alias, the root here is held only
 * privately and reached through getRoot.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class DialogFragmentRewardsOptInBinding implements ViewBinding {
  /**
   * Reached only through getRoot; bind casts the inflated root into it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkboxIcon;

  /**
   * Bound as a ConstraintLayout, so callers get a container here and not a text view.
   */
  @NonNull
  public final ConstraintLayout dialogCheckboxText;

  /**
   * ImageFilterView comes from the constraintlayout utils package and extends ImageView. The
   * lookup casts to it, so a plain ImageView under this id throws ClassCastException.
   */
  @NonNull
  public final ImageFilterView dialogFaidrSweeps;

  @NonNull
  public final ImageView dialogFaidrSweepsFooter;

  @NonNull
  public final ImageView dialogFaidrSweepsHeader;

  @NonNull
  public final ExtendedFloatingActionButton dialogModalActionBtn;

  @NonNull
  public final ImageView dialogModalCloseFab;

  @NonNull
  public final ImageView dialogToastError;

  @NonNull
  public final TextView mixedTextView;

  @NonNull
  public final ProgressBar progressBar;

  private DialogFragmentRewardsOptInBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkboxIcon, @NonNull ConstraintLayout dialogCheckboxText,
      @NonNull ImageFilterView dialogFaidrSweeps, @NonNull ImageView dialogFaidrSweepsFooter,
      @NonNull ImageView dialogFaidrSweepsHeader,
      @NonNull ExtendedFloatingActionButton dialogModalActionBtn,
      @NonNull ImageView dialogModalCloseFab, @NonNull ImageView dialogToastError,
      @NonNull TextView mixedTextView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.checkboxIcon = checkboxIcon;
    this.dialogCheckboxText = dialogCheckboxText;
    this.dialogFaidrSweeps = dialogFaidrSweeps;
    this.dialogFaidrSweepsFooter = dialogFaidrSweepsFooter;
    this.dialogFaidrSweepsHeader = dialogFaidrSweepsHeader;
    this.dialogModalActionBtn = dialogModalActionBtn;
    this.dialogModalCloseFab = dialogModalCloseFab;
    this.dialogToastError = dialogToastError;
    this.mixedTextView = mixedTextView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentRewardsOptInBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's XML layout params are dropped and the caller must attach
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentRewardsOptInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below, so the inflater gets false while parent still supplies
    // layout params. A true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_fragment_rewards_opt_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws with the root already in parent.
    return bind(root);
  }

  @NonNull
  public static DialogFragmentRewardsOptInBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // A break leaves the block with id set to the failed lookup and skips the constructor.
    missingId: {
      id = R.id.checkbox_icon;
      ImageView checkboxIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkboxIcon == null) {
        break missingId;
      }

      id = R.id.dialog_checkbox_text;
      ConstraintLayout dialogCheckboxText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckboxText == null) {
        break missingId;
      }

      id = R.id.dialog_faidr_sweeps;
      ImageFilterView dialogFaidrSweeps = ViewBindings.findChildViewById(rootView, id);
      if (dialogFaidrSweeps == null) {
        break missingId;
      }

      id = R.id.dialog_faidr_sweeps_footer;
      ImageView dialogFaidrSweepsFooter = ViewBindings.findChildViewById(rootView, id);
      if (dialogFaidrSweepsFooter == null) {
        break missingId;
      }

      id = R.id.dialog_faidr_sweeps_header;
      ImageView dialogFaidrSweepsHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogFaidrSweepsHeader == null) {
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

      id = R.id.dialog_toast_error;
      ImageView dialogToastError = ViewBindings.findChildViewById(rootView, id);
      if (dialogToastError == null) {
        break missingId;
      }

      id = R.id.mixed_text_view;
      TextView mixedTextView = ViewBindings.findChildViewById(rootView, id);
      if (mixedTextView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even after all
      // ten lookups succeed.
      return new DialogFragmentRewardsOptInBinding((ConstraintLayout) rootView, checkboxIcon,
          dialogCheckboxText, dialogFaidrSweeps, dialogFaidrSweepsFooter, dialogFaidrSweepsHeader,
          dialogModalActionBtn, dialogModalCloseFab, dialogToastError, mixedTextView, progressBar);
    }
    // Example: if progress_bar and checkbox_icon are both missing, checkbox_icon is tried first,
    // so it alone is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
