/*
 * Connects the favorites layout to typed references. inflate loads the layout resource and hands
 * its root to bind, which looks up each required child by id and builds an immutable holder, or
 * throws when one is absent. Callers keep the returned object and reach the icon and list through
 * its final fields. getRoot supplies the view to attach to a parent or return from a fragment.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentFavoritesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionIconLeft;

  @NonNull
  public final RecyclerView favoritesList;

  private FragmentFavoritesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionIconLeft, @NonNull RecyclerView favoritesList) {
    this.rootView = rootView;
    this.actionIconLeft = actionIconLeft;
    this.favoritesList = favoritesList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the inflater build layout params from
    // the parent without adding the view. If attachToParent is true and parent is null, the
    // addView call below throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoritesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.action_icon_left;
      ImageView actionIconLeft = ViewBindings.findChildViewById(rootView, id);
      if (actionIconLeft == null) {
        break missingId;
      }

      id = R.id.favorites_list;
      RecyclerView favoritesList = ViewBindings.findChildViewById(rootView, id);
      if (favoritesList == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with ClassCastException after both lookups have succeeded.
      return new FragmentFavoritesBinding((ConstraintLayout) rootView, actionIconLeft,
          favoritesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
