/*
 * Connects the fragment_explore layout to a ConstraintLayout root, also exposed as container, and
 * two children, a RecyclerView and a ProgressBar. inflate builds the tree and passes it to bind,
 * which returns a complete binding or throws.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentExploreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView exploreRecyclerview;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentExploreBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull RecyclerView exploreRecyclerview,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.container = container;
    this.exploreRecyclerview = exploreRecyclerview;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExploreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExploreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; attachment is done by addView below, which requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_explore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExploreBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of another class throws ClassCastException
      // before missing children are checked; container and getRoot() return the same object.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.explore_recyclerview;
      RecyclerView exploreRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (exploreRecyclerview == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded, which keeps every NonNull field set.
      return new FragmentExploreBinding((ConstraintLayout) rootView, container, exploreRecyclerview,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If both children were missing, only explore_recyclerview would be named, because it is
    // checked first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
