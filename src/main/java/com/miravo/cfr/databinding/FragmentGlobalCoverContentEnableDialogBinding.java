/*
 * Binds the enable dialog layout, whose root is a CardView, to typed fields for its description,
 * divider, title and the no and yes texts. inflate loads the layout and passes the root to bind.
 * bind resolves each child by id in order and throws NullPointerException naming the first one
 * missing.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentGlobalCoverContentEnableDialogBinding implements ViewBinding {
  /**
   * Backing field for getRoot. It refers to the same CardView as the public rootView field, since
   * bind passes that one cast object for both.
   */
  @NonNull
  private final CardView rootView_;

  @NonNull
  public final TextView description;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView exploreTitle;

  @NonNull
  public final TextView no;

  /**
   * Public reference to the root CardView itself, the same object getRoot returns.
   */
  @NonNull
  public final CardView rootView;

  @NonNull
  public final TextView yes;

  private FragmentGlobalCoverContentEnableDialogBinding(@NonNull CardView rootView_,
      @NonNull TextView description, @NonNull View divider, @NonNull TextView exploreTitle,
      @NonNull TextView no, @NonNull CardView rootView, @NonNull TextView yes) {
    this.rootView_ = rootView_;
    this.description = description;
    this.divider = divider;
    this.exploreTitle = exploreTitle;
    this.no = no;
    this.rootView = rootView;
    this.yes = yes;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView_;
  }

  @NonNull
  public static FragmentGlobalCoverContentEnableDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGlobalCoverContentEnableDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and attaching happens below. A null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_global_cover_content_enable_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGlobalCoverContentEnableDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.explore_title;
      TextView exploreTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreTitle == null) {
        break missingId;
      }

      id = R.id.no;
      TextView no = ViewBindings.findChildViewById(rootView, id);
      if (no == null) {
        break missingId;
      }

      // The root itself fills the rootView field and needs no lookup, so no id is recorded and it
      // cannot trigger the missing-view path. The cast fails with ClassCastException if the root
      // is not a CardView.
      CardView rootView_ = (CardView) rootView;

      id = R.id.yes;
      TextView yes = ViewBindings.findChildViewById(rootView, id);
      if (yes == null) {
        break missingId;
      }

      return new FragmentGlobalCoverContentEnableDialogBinding((CardView) rootView, description,
          divider, exploreTitle, no, rootView_, yes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
