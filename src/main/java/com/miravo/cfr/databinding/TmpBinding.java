/*
 * Binds the tmp layout, a ConstraintLayout root holding one MaterialButton. inflate builds the
 * tree and calls bind, which needs the search_empty_state_button child and then stores it with the
 * root; without it bind throws naming that ID.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;
import com.google.android.material.button.MaterialButton;

/**
 * A view binding for the {@code tmp.xml} file.
 *
 * <p>This class provides a type-safe way to access views in the layout.
 */
public final class TmpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Never null on a constructed binding, since bind throws before constructing one without it.
   */
  @NonNull
  public final MaterialButton searchEmptyStateButton;

  private TmpBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton searchEmptyStateButton) {
    this.rootView = rootView;
    this.searchEmptyStateButton = searchEmptyStateButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TmpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TmpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given for layout parameters only; adding to it happens below when requested.
    View root = inflater.inflate(R.layout.tmp, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TmpBinding bind(@NonNull View rootView) {
    // Looks up the required child view; a missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.search_empty_state_button;
      // A view with this ID that is not a MaterialButton fails with ClassCastException here rather
      // than at the null check.
      MaterialButton searchEmptyStateButton = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyStateButton == null) {
        break missingId;
      }

      return new TmpBinding((ConstraintLayout) rootView, searchEmptyStateButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
