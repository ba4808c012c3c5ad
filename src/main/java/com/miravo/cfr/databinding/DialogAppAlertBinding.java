/*
 * Binds the dialog_app_alert layout. inflate creates the view tree and hands it to bind, which
 * looks up five required children by id. If all are found, bind returns an object whose final
 * fields hold them, with the FrameLayout root behind getRoot. If an id is absent, binding stops
 * with a NullPointerException that names it.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class DialogAppAlertBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCancel;

  /**
   * Held as a TextView, unlike btnCancel, which is a Button, so code using this field can rely
   * only on TextView methods.
   */
  @NonNull
  public final TextView btnOk;

  @NonNull
  public final ImageView dialogCloseFab;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private DialogAppAlertBinding(@NonNull FrameLayout rootView, @NonNull Button btnCancel,
      @NonNull TextView btnOk, @NonNull ImageView dialogCloseFab, @NonNull TextView tvDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.dialogCloseFab = dialogCloseFab;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and attachToParent false, so the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached only by the addView below, which needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_app_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppAlertBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Ids are checked in the order btnCancel, btnOk, dialog_close_fab, tv_description, tv_title;
    // when several are absent, only the first of these is reported.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.dialog_close_fab;
      ImageView dialogCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (dialogCloseFab == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting the root to FrameLayout fails with ClassCastException if bind is given a tree
      // whose top view is of another type.
      return new DialogAppAlertBinding((FrameLayout) rootView, btnCancel, btnOk, dialogCloseFab,
          tvDescription, tvTitle);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
