/*
 * Binds the view_action layout: a RelativeLayout root with an action CardView and an ImageView.
 * inflate builds the tree and forwards it to bind, which requires both children before
 * constructing the binding and throws naming the first one missing.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding for the {@code view_action.xml} file.
 *
 * <p>This class provides a type-safe way to access views in the layout.
 */
public final class ViewActionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView actionCard;

  @NonNull
  public final ImageView actionImage;

  private ViewActionBinding(@NonNull RelativeLayout rootView, @NonNull CardView actionCard,
      @NonNull ImageView actionImage) {
    this.rootView = rootView;
    this.actionCard = actionCard;
    this.actionImage = actionImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters; the explicit addView below is the only attachment.
    View root = inflater.inflate(R.layout.view_action, parent, false);
    // attachToParent true with no parent throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewActionBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // action_card is checked first, so when both are missing only action_card is named.
    missingId: {
      id = R.id.action_card;
      // A view with this ID that is not a CardView throws ClassCastException at this assignment.
      CardView actionCard = ViewBindings.findChildViewById(rootView, id);
      if (actionCard == null) {
        break missingId;
      }

      id = R.id.action_image;
      ImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails at this cast, after both lookups.
      return new ViewActionBinding((RelativeLayout) rootView, actionCard, actionImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
