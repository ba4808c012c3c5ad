/*
 * Inflates or binds the fragment_new_app_version_dialog layout and keeps typed references to two
 * CardViews, three TextViews and the ConstraintLayout root. Both inflate paths end in bind. bind
 * looks each child up by ID in a fixed order and either builds the binding through the private
 * constructor or throws a NullPointerException naming the first absent ID.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentNewAppVersionDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the incoming view to ConstraintLayout, so any other root type
   * fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cancel;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView exploreTitle;

  @NonNull
  public final CardView update;

  @NonNull
  public final TextView updateText;

  /**
   * Reached only from bind after every lookup succeeded, so each stored reference is non-null.
   */
  private FragmentNewAppVersionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cancel, @NonNull TextView cancelText, @NonNull TextView exploreTitle,
      @NonNull CardView update, @NonNull TextView updateText) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.cancelText = cancelText;
    this.exploreTitle = exploreTitle;
    this.update = update;
    this.updateText = updateText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewAppVersionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's XML layout params have no container to be built against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewAppVersionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. Attaching, if requested, is done by addView below, and it
    // throws NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.fragment_new_app_version_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewAppVersionDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in the order cancel, cancel_text, explore_title, update, update_text, and id
    // is written before each one. A null result breaks out with id still naming that view.
    missingId: {
      id = R.id.cancel;
      CardView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.explore_title;
      TextView exploreTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreTitle == null) {
        break missingId;
      }

      id = R.id.update;
      CardView update = ViewBindings.findChildViewById(rootView, id);
      if (update == null) {
        break missingId;
      }

      id = R.id.update_text;
      TextView updateText = ViewBindings.findChildViewById(rootView, id);
      if (updateText == null) {
        break missingId;
      }

      return new FragmentNewAppVersionDialogBinding((ConstraintLayout) rootView, cancel, cancelText,
          exploreTitle, update, updateText);
    }
    // Example: if both cancel and update are absent, the message names cancel, because the block
    // exits at the first failed lookup and never reaches update.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
